/*
 * Declares the hook through which a SetUpParkingActivity receives its injected dependencies.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking;

public interface SetUpParkingActivity_GeneratedInjector {
  void injectSetUpParkingActivity(SetUpParkingActivity setUpParkingActivity);
}
