/*
 * Shows a title and an optional message in a pane with up to two buttons, and reports the user's
 * choice to the screen that pushed it. The positive button sets result 1, the negative button sets
 * 0, and both then finish the screen. A null or empty label leaves that button out.
 */
package au.com.dalrobex.carplay.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarColor;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;

import au.com.dalrobex.R;
import au.com.dalrobex.helper.Utils;

public class CarPlayAlertScreen extends Screen {

    /**
     * These are the constructor values. title must be non-null because onGetTemplate upper-cases
     * it.
     */
    String title;
    String subTitle;
    String positiveTitle;
    String negativeTitle;

    public CarPlayAlertScreen(@NonNull CarContext carContext, String title, String subTitle, String positive, String negative) {
        super(carContext);
        this.title = title;
        this.subTitle = subTitle;
        this.positiveTitle = positive;
        this.negativeTitle = negative;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {

        Pane.Builder builder = new Pane.Builder();
        // The title is upper-cased for display. The message row is added only when subTitle has
        // text.
        Row.Builder rowBuilder = new Row.Builder().setTitle(title.toUpperCase());
        if(subTitle != null && !subTitle.isEmpty()){
            rowBuilder.addText(subTitle);
        }
        rowBuilder.setImage(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.mipmap.app_icon)).build());
        builder.addRow(rowBuilder.build());

        Action.Builder positiveAction = null;
        Action.Builder negativeAction = null;

        // The positive button is green when Utils.isDalroBexVersion() returns true, otherwise
        // blue.
        if(positiveTitle != null && !positiveTitle.isEmpty()){
            positiveAction = new Action.Builder()
                    .setOnClickListener(this::positiveClick)
                    .setTitle(positiveTitle)
                    .setBackgroundColor( Utils.isDalroBexVersion() ? CarColor.GREEN : CarColor.BLUE);
                    // FLAG_PRIMARY needs car API level 4, so lower hosts get the button without
                    // the flag.
                    if(getCarContext().getCarAppApiLevel() >= 4) {
                        positiveAction.setFlags(Action.FLAG_PRIMARY);
                    }
        }

        if(negativeTitle != null && !negativeTitle.isEmpty()){
            negativeAction = new Action.Builder().setTitle(negativeTitle).setOnClickListener(this::negativeClick)
                    .setBackgroundColor(CarColor.RED);
        }
        // The negative action is added first, so it comes before the positive one in the pane's
        // action list.
        if(negativeAction != null)
             builder.addAction(negativeAction.build());
        if(positiveAction != null)
            builder.addAction(positiveAction.build());


        // The template header always reads "Alert", and the caller's title appears in the row.
        return new PaneTemplate.Builder(builder.build())
                .setTitle("Alert")
                .build();
    }

    public void negativeClick(){
        setResult(0);
        finish();
    }
    public void positiveClick(){
        setResult(1);
        finish();
    }

}
