/*
 * A compound view inflated from a layout, holding a number label between a decrease and an
 * increase button. Each click moves the value by one step, and updateNumber then clamps it to the
 * range min to max, disables whichever button sits at a bound and shows the result. The listener
 * hears only about changes made by clicks, and always gets the clamped value.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;

public class NumberSelector extends FrameLayout {

    private TextView numberTextView;
    private Button decreaseButton;
    private Button increaseButton;
    private OnNumberListener numberListener;

    /**
     * Defaults give a range of 0 to 1 with step 1, until setValues replaces them.
     */
    private int min = 0;
    private int max = 1;
    private int currentValue = 0;
    private int step = 1;

    public NumberSelector(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before init, because init finds its children
        // by id.
        LayoutInflater.from(context).inflate(R.layout.number_selector, this);
        init();
    }

    public NumberSelector(Context context) {
        // Both shorter constructors delegate to the three-argument one, so the layout is inflated
        // exactly once.
        this(context, null);
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        numberTextView = (TextView) findViewById(R.id.number);
        decreaseButton = (Button) findViewById(R.id.decrease);
        increaseButton = (Button) findViewById(R.id.increase);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click from any other view leaves the value unchanged, but it is still clamped
                // and reported.
                if (v == decreaseButton) {
                    currentValue -= step;
                } else if (v == increaseButton) {
                    currentValue += step;
                }
                // Clamping happens before the listener call: with min 0, max 10 and step 3, a
                // click on increase at 9 gives 12, which becomes 10.
                updateNumber();
                if(numberListener != null) numberListener.onNumberChange(currentValue);
            }
        };
        decreaseButton.setOnClickListener(onClickListener);
        increaseButton.setOnClickListener(onClickListener);
        updateNumber();
    }

    private void updateNumber() {
        decreaseButton.setEnabled(true);
        increaseButton.setEnabled(true);
        // If min is greater than max, both checks fire and max wins: with min 5, max 3 and value
        // 4, the value becomes 5 and then 3, and both buttons end up disabled.
        if (currentValue <= min) {
            decreaseButton.setEnabled(false);
            currentValue = min;
        }
        if (currentValue >= max) {
            increaseButton.setEnabled(false);
            currentValue = max;
        }
        numberTextView.setText(String.valueOf(currentValue));
    }

    /**
     *  设置最大最小值和步长
     */
    public void setValues(int min, int max,int step){
        // The value is not re-clamped here; new bounds apply at the next setCurrentValue or click.
        this.min = min; this.max = max; this.step = step;
    }


    public void setCurrentValue(int currentValue){
        // The value is clamped and shown without notifying the listener.
        this.currentValue = currentValue;
        updateNumber();
    }

    public int getCurrentValue(){
        return currentValue;
    }

    public void setNumberListener(OnNumberListener numberListener){
        this.numberListener = numberListener;
    }

    public interface OnNumberListener{
        void onNumberChange(int value);
    }
}
