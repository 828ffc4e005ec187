/*
 * Shows five attribution paragraphs from string resources in a single text view, in portrait only.
 * The paragraphs are joined as HTML with blank lines between them, and links inside them respond
 * to taps.
 */
package com.bravevo.bravevo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.bravevo.R;

public class MagiccDetailsActivity extends AppCompatActivity {
    private TextView mAttributionText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magicc_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupAttributionText();
    }

    private void setupAttributionText() {
        mAttributionText = findViewById(R.id.magicc_details_textview);
        // If the layout has no such view, the method returns and nothing is shown.
        if (mAttributionText == null) {
            return;
        }

        final String p0 = getString(R.string.paragraph_0);
        final String p1 = getString(R.string.paragraph_1);
        final String p2 = getString(R.string.paragraph_2);
        final String p3 = getString(R.string.paragraph_3);
        final String p4= getString(R.string.paragraph_4);
        StringBuffer sb = new StringBuffer();
        // HTML rendering collapses plain newlines, so two break tags are used to leave a blank
        // line between paragraphs; the last paragraph gets none.
        sb.append(p0).append("<br/><br/>");
        sb.append(p1).append("<br/><br/>");
        sb.append(p2).append("<br/><br/>");
        sb.append(p3).append("<br/><br/>");
        sb.append(p4);
        mAttributionText.setText(Html.fromHtml(sb.toString()));
        // Without LinkMovementMethod, anchors parsed by fromHtml would be styled but would not
        // respond to taps.
        mAttributionText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
