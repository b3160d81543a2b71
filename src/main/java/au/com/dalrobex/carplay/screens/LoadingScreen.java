/*
 * Shows a pane in its loading state under a title fixed at construction; HomeScreen pushes it
 * while a ticket request runs and finishes it when the response or error arrives.
 */
package au.com.dalrobex.carplay.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class LoadingScreen extends Screen implements DefaultLifecycleObserver {
    String loadingTitle;

    /**
     * The title cannot change later, so a reused instance keeps its first title.
     */
    public LoadingScreen(@NonNull CarContext carContext, String loadingTitle) {
        super(carContext);
        getLifecycle().addObserver(this);
        this.loadingTitle = loadingTitle;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Pane.Builder builder = new Pane.Builder();
        // Loading mode shows a progress indicator instead of pane rows.
        builder.setLoading(true);
        return new PaneTemplate.Builder(builder.build()).setTitle(loadingTitle).build();
    }
}
