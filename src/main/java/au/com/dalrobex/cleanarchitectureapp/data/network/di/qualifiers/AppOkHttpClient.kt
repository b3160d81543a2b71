/*
 * A javax.inject qualifier, kept at runtime, that tells one injected binding apart from others of
 * the same type.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AppOkHttpClient
