/*
 * Supplies a CoroutineScope from the CoroutinesScopesModule singleton object. The factory has no
 * dependencies, so create() always returns one shared factory instance held in InstanceHolder.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesScopesModule_ProvidesCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return providesCoroutineScope();
  }

  public static CoroutinesScopesModule_ProvidesCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope providesCoroutineScope() {
    return Preconditions.checkNotNullFromProvides(CoroutinesScopesModule.INSTANCE.providesCoroutineScope());
  }

  /**
   * Holder idiom: the JVM initializes this class, and so creates INSTANCE, only when create()
   * first touches it, and it does so exactly once.
   */
  private static final class InstanceHolder {
    private static final CoroutinesScopesModule_ProvidesCoroutineScopeFactory INSTANCE = new CoroutinesScopesModule_ProvidesCoroutineScopeFactory();
  }
}
