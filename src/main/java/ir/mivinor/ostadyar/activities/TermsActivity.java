/*
 * Lists past terms, meaning every stored term except those whose code matches the current term in
 * Settings. They are sorted in reverse TermComparator order and reduced to one entry per term
 * code. The list is built once in onCreate and shown with a title in a RecyclerView, or a message
 * layout replaces both when nothing remains. The toolbar offers up navigation and a help dialog of
 * four strings.
 */
package ir.mivinor.ostadyar.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.TermsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.TermComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TermsActivity extends AppCompatActivity {

    private RecyclerView termsRecyclerView;
    private RelativeLayout messageRelativeLayout;
    private TextView titleTextView;

    /**
     * Created in onCreate; displayDistinctTermCodes reads the current term code from it.
     */
    Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_terms);

            // Init toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            termsRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_terms);
            messageRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_message);
            titleTextView = (TextView) findViewById(R.id.textview_title);

            settings = new Settings(this);

            // Called only from onCreate, so the list is not rebuilt when the activity resumes.
            displayDistinctTermCodes();
        } catch (Exception e) {
            Toast.makeText(TermsActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    private void displayDistinctTermCodes() {

        // Excludes by code, so every row sharing the current term's code is left out.
        List<Term> termsList = Term.find(Term.class, "code != ?", settings.getCurrentTerm());

        List<Term> termDistinctList = new ArrayList<>();

        // Sorting must come before the loop below, which drops only repeats sitting next to each
        // other; equal codes have to be adjacent after the sort to collapse into one entry.
        Collections.sort(termsList, Collections.reverseOrder(new TermComparator()));

        // Keep only the first term of each code in the sorted list
        int distinctCode = -1;
        // Starts from -1 so the first term is kept unless its own code is -1; for codes 5, 5, 4
        // the result keeps the first 5 and the 4.
        for (int i = 0; i < termsList.size(); i++) {
            if (termsList.get(i).getCode() != distinctCode) {
                termDistinctList.add(termsList.get(i));
                distinctCode = termsList.get(i).getCode();
            }
        }

        // Title and list are shown or hidden together, and the message layout takes their place
        // when no other term exists.
        if (termDistinctList.size() > 0) {
            TermsRecyclerViewAdapter termsRecyclerViewAdapter = new TermsRecyclerViewAdapter(termDistinctList);
            termsRecyclerView.setAdapter(termsRecyclerViewAdapter);
            termsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            titleTextView.setVisibility(View.VISIBLE);
            termsRecyclerView.setVisibility(View.VISIBLE);
            messageRelativeLayout.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.GONE);
            termsRecyclerView.setVisibility(View.GONE);
            messageRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();

        else if (item.getItemId() == R.id.action_help) {

            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_terms_1));
            helpMessages.add(getString(R.string.help_message_terms_2));
            // Only the third help string goes through Utility.formatInternalNumbers before it is
            // shown.
            helpMessages.add(Utility.formatInternalNumbers(getString(R.string.help_message_terms_3)));
            helpMessages.add(getString(R.string.help_message_terms_4));

            Utility.showHelpDialog(helpMessages, TermsActivity.this);
        }
        return true;
    }
}
