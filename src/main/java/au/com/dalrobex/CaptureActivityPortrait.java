package au.com.dalrobex;

import com.journeyapps.barcodescanner.CaptureActivity;

/** ZXing's scanning screen, held in portrait by its manifest entry. */
public class CaptureActivityPortrait extends CaptureActivity {
}
