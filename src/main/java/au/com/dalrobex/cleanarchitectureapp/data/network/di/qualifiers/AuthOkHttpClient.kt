/*
 * A runtime-retained javax.inject qualifier that marks a distinct binding of an otherwise
 * ambiguous type.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthOkHttpClient
