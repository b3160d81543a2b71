package au.com.dalrobex.signup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import au.com.dalrobex.R;

/** User input field for mobile phone validation codes. */
public class OtpEditText extends AppCompatEditText {

  private float mSpace = 9; // dp, space between the character boxes
  private float mNumChars = 6;
  private float mLineSpacing = 8;
  private float mLineStroke = 2;

  private Paint mPaint;
  private RectF mRectF;
  private View.OnClickListener mClickListener;

  public OtpEditText(Context context) {
    super(context);
    init(context, null);
  }

  public OtpEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public OtpEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  /**
   * Sizes above are in dp and are scaled here by screen density. At density 2.0, a 9dp gap becomes
   * 18px and a 2dp stroke becomes 4px. Every constructor runs this scaling.
   */
  private void init(Context context, AttributeSet attrs) {

    float multi = context.getResources().getDisplayMetrics().density;
    mLineStroke = multi * mLineStroke;

    // Copies the text paint so the box stroke and colour do not change how the characters are
    // drawn.
    mPaint = new Paint(getPaint());
    mPaint.setStrokeWidth(mLineStroke);
    mPaint.setColor(getResources().getColor(R.color.white));

    mRectF = new RectF();

    // Disable the default background.
    setBackgroundResource(0);

    mSpace = multi * mSpace; //convert to pixels for a dp
    mLineSpacing = multi * mLineSpacing;

    // Intercept clicks; the caller's listener is invoked from here.
    super.setOnClickListener(
        new OnClickListener() {
            @Override
            public void onClick(View view) {
            // Keep the cursor at the end of the entered text.
            setSelection(getText().length());
            if (mClickListener != null) {
                mClickListener.onClick(view);
            }
            }
        });

    super.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // Length is compared with a float, so 6 matches 6.0. The keyboard is hidden only when
            // the text reaches exactly mNumChars characters.
            if (s.length() == mNumChars) {
              InputMethodManager imm =
                  ContextCompat.getSystemService(
                      OtpEditText.this.getContext(), InputMethodManager.class);
              if (imm != null) {
                imm.hideSoftInputFromWindow(OtpEditText.this.getWindowToken(), 0);
              }
            }
          }
        });
  }

  @Override
  public void setOnClickListener(OnClickListener l) {
    mClickListener = l;
  }

  /** Custom {@link ActionMode} callbacks are not supported. */
  @Override
  public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
    // Every call throws, so no custom selection callback can be installed.
    throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
  }

  @Override
  protected void onDraw(Canvas canvas) {

    int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
    float childWidth;

    // A negative gap makes boxes and gaps equal width, giving 2n - 1 slots. For 330px and 6 boxes,
    // each slot is 30px.
    if (mSpace < 0) {
      childWidth = (availableWidth / (mNumChars * 2 - 1));
    } else {
      // Fixed gap: for 330px, a gap of 18px and 6 boxes, the box width is (330 - 5 * 18) / 6 =
      // 40px.
      childWidth = (availableWidth - (mSpace * (mNumChars - 1))) / mNumChars;
    }

    float startX = getPaddingLeft();
    int bottom = getHeight() - getPaddingBottom();

    Editable text = getText();
    int textLength = text.length();

    // Width of each character of the text.
    float[] textWidths = new float[textLength];
    getPaint().getTextWidths(getText(), 0, textLength, textWidths);

    for (int i = 0; i < mNumChars; i++) {
      // Each box spans the full view height, and top padding is ignored.
      mRectF.set(startX, 0, startX + childWidth, getHeight());
      canvas.drawRoundRect(mRectF, 20, 20, mPaint);
      // Only boxes that have a matching character get text. Characters beyond mNumChars are never
      // drawn.
      if (getText().length() > i) {

        // The baseline sits mLineSpacing above the bottom padding edge.
        canvas.drawText(
            text,
            i,
            i + 1,
            startX + childWidth / 2 - textWidths[i] / 2,
            bottom - mLineSpacing,
            getPaint());
      }

      if (mSpace < 0) {
        // Advances past one box and one equal-width gap, matching the 2n - 1 layout.
        startX += childWidth * 2;
      } else {
        startX += childWidth + mSpace;
      }
    }
  }

}
