/*
 * Shows a pick list built from intent extras and returns the choice to the caller under the
 * incoming intent's action. Entries whose visible flag is false are removed before the list is
 * drawn, and the select flags are packed to match. Tapping the bottom button returns a result only
 * if at least one entry is selected. Multi-select returns the packed boolean array, and
 * single-select returns the chosen entry's index in the caller's full, unpacked numbering.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.SelectAdapter;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;

import java.util.ArrayList;

public class GetSelectActivity extends MyBaseActivity {
    private boolean isSingleSelect;
    private boolean[] select;
    private boolean[] visible;
    private ListView mSelectList;

    private SelectAdapter adapter;

    public GetSelectActivity() {
        layoutResID = R.layout.activity_get_select;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Each extra is a resource id; 0 keeps the layout's default, and the remind line is shown
        // only when a message is given.
        int title = intent.getIntExtra("title", 0);
        int remind = intent.getIntExtra("message", 0);
        int bottom = intent.getIntExtra("bottom", 0);
        if (title != 0) {
            TextView text = (TextView) findViewById(R.id.title_string);
            text.setText(title);
        }
        if (remind != 0) {
            TextView text = (TextView) findViewById(R.id.remind);
            text.setText(remind);
            text.setVisibility(View.VISIBLE);
        }
        if (bottom != 0) {
            TextView text = (TextView) findViewById(R.id.bottom);
            text.setText(bottom);
        }
    }

    @Override
    public void initButton() {
        // Read once here and copied onto the result, so the caller gets back the action it sent.
        final String action = getIntent().getAction();

        findViewById(R.id.bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkSelect() == false) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(action);
                intent = setSelect(intent);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initListView() {
        Intent intent = getIntent();
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        // select and visible index the caller's full entry list, and textRes must be present.
        select = intent.getBooleanArrayExtra("select");
        visible = intent.getBooleanArrayExtra("visible");
        ArrayList<String> text = intent.getStringArrayListExtra("textRes");
        ArrayList<Integer> pic = intent.getIntegerArrayListExtra("picRes");

        if (select == null) {
            // Without a selection from the caller, the first entry starts selected.
            select = new boolean[text.size()];
            select[0] = true;
        }
        if (visible != null) {
            boolean[] realSelect;
            int count = 0;
            // Example: visible {true, false, true} with texts A, B, C removes B at index 1,
            // leaving A, C and a count of 2; realSelect then takes select[0] and select[2].
            for (int i = 0; i < visible.length; ++i) {
                if (visible[i]) {
                    count++;
                } else {
                    // earlier removals shift the lists, so the current entry sits at index count
                    text.remove(count);
                    if (pic != null && pic.size() != 0) {
                        pic.remove(count);
                    }
                }
            }
            realSelect = new boolean[count];
            for (int i = 0, j = 0; i < visible.length; ++i) {
                if (visible[i]) {
                    realSelect[j] = select[i];
                    ++j;
                }
            }
            select = realSelect;
        }

        mSelectList = (ListView) findViewById(R.id.select_list);
        // The adapter gets the packed select array, the same one checkSelect and setSelect read.
        adapter = new SelectAdapter(this, isSingleSelect, select, text, pic);
        mSelectList.setAdapter(adapter);
    }

    /**
     * Blocks the result and shows a warning when no flag in select is set.
     */
    private boolean checkSelect() {
        for (int i = 0; i < select.length; ++i) {
            if (select[i] == true) {
                return true;
            }
        }
        showWarningMessage(R.string.select_fail);
        return false;
    }

    private Intent setSelect(Intent intent) {
        if (isSingleSelect == false) {
            // Multi-select returns the packed array, which has one flag per visible entry only.
            intent.putExtra("select", select);
        } else {
            if (visible == null || visible.length == 0) {
                for (int i = 0; i < select.length; ++i) {
                    if (select[i] == true) {
                        intent.putExtra("select", i);
                        break;
                    }
                }
            } else {
                // Walks the full visible mask with j as the packed index, so the returned i is in
                // the caller's numbering. Example: visible {false, true, true} with packed select
                // {false, true} returns 2.
                for (int i = 0, j = 0; i < visible.length; ++i) {
                    if (visible[i] == true) {
                        if (select[j] == true) {
                            intent.putExtra("select", i);
                            break;
                        }
                        ++j;
                    }
                }
            }
        }
        return intent;
    }
}
