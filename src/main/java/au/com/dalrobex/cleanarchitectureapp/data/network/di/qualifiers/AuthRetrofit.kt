/*
 * A runtime-retained injection qualifier for value parameters, functions and type usages that
 * separates this binding from the other same-typed ones.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
annotation class AuthRetrofit
