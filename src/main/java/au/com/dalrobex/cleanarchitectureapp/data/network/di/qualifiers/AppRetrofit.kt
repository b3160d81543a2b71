/*
 * A runtime-retained injection qualifier that can be placed on value parameters, functions and
 * type usages to select one binding.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.TYPE)
annotation class AppRetrofit
