/*
 * Opens the help and terms-of-use entries from the course list's drawer, and the help menu of the
 * backup screen, then checks their texts. Help opens a MessageActivity whose visible texts include
 * both help paragraphs and whose icon is visible. Terms of use and the backup help are read as
 * lines through helpLine, first and second in order. The same course list hosts the drawer for all
 * three.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.activities.MessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 25: help and terms of use from the drawer, and a screen's help menu (about: AboutTest). */
public class HelpTest extends AppTestCase {

    @Test
    public void drawerAndScreenHelpShowTheirTexts() {
        CoursesActivity courses = installUniversity();
        drawer(courses, R.id.action_help);
        Activity help = openNext().get();
        assertEquals(MessageActivity.class, help.getClass());
        assertTrue(texts(help).contains(app().getString(R.string.message_software_help_1)));
        assertTrue(texts(help).contains(app().getString(R.string.message_software_help_2)));
        assertEquals(View.VISIBLE, help.findViewById(R.id.imageview_icon).getVisibility());

        drawer(courses, R.id.action_terms_of_use);
        assertEquals(app().getString(R.string.help_message_main_terms_of_use_1), helpLine(0));
        assertEquals(app().getString(R.string.help_message_main_terms_of_use_2), helpLine(1));

        drawer(courses, R.id.action_backup);
        menu(openNext().get(), R.id.action_help);
        assertEquals(app().getString(R.string.help_message_backup_1), helpLine(0));
    }
}
