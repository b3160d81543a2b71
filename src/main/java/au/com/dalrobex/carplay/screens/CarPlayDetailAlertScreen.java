/*
 * Shows a long message with a single button on hosts at car API level 2 or higher, and a fixed
 * not-supported message with a back action on older hosts. Pressing the button sets result 1 and
 * finishes the screen, which returns control to the pusher's result listener.
 */
package au.com.dalrobex.carplay.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import au.com.dalrobex.R;

public class CarPlayDetailAlertScreen extends Screen {

    String title;
    String subTitle;
    String btnTitle;

    public CarPlayDetailAlertScreen(@NonNull CarContext carContext, String title, String subTitle, String positive) {
        super(carContext);
        this.title = title;
        this.subTitle = subTitle;
        this.btnTitle = positive;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {

        // LongMessageTemplate needs car API level 2. Below that, only a back action is offered and
        // no result is set.
        if (getCarContext().getCarAppApiLevel() < 2) {
            return new MessageTemplate.Builder(getCarContext().getString(R.string.long_msg_template_not_supported_text))
                    .setTitle(getCarContext().getString(R.string.long_msg_template_not_supported_title))
                    .setHeaderAction(Action.BACK)
                    .build();

        } else {
            Action.Builder positiveAction = null;
            // The main button responds only while the car is parked. The action-strip copy below
            // uses a plain listener, so btnClick can also be reached while driving.
            positiveAction = new Action.Builder()
                    .setOnClickListener(ParkedOnlyOnClickListener.create(() -> btnClick()))
                    .setTitle(btnTitle);
            // The primary flag is applied only at car API level 4 or above, which the flag
            // requires.
            if(getCarContext().getCarAppApiLevel() >= 4) {
                positiveAction.setFlags(Action.FLAG_PRIMARY);
            }

            // subTitle becomes the message body and title the header.
            return new LongMessageTemplate.Builder(subTitle)
                    .setTitle(title)
                    .addAction(positiveAction.build())
                    .setActionStrip(new ActionStrip.Builder().addAction(new Action.Builder()
                            .setTitle(btnTitle)
                            .setOnClickListener(() ->btnClick())
                            .build()
                    ).build())

                    .build();
        }

    }


    /**
     * Result 1 tells the caller the message was acknowledged.
     */
    public void btnClick(){
        setResult(1);
        finish();
    }
}
