/*
 * Robolectric tests of FragmentGpt's five-a-day question limit and of its offline state.
 * askedToday writes earlier question and answer pairs to Firestore under users, the device id, a
 * collection named by today's date and a details document. host then attaches the fragment to a
 * fresh activity, so the seeding must come first for the fragment to see the entries when it
 * loads. Each test waits with await for the screen to change.
 */
package gpt;

import static com.elratra.app.pocketthesaurus.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.view.chatui.ChatView;
import com.google.firebase.firestore.FirebaseFirestore;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through resume, and commitNow adds the fragment synchronously, so
     * requireView has a view to return rather than throwing.
     */
    private static View host(FragmentGpt chat) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        return chat.requireView();
    }

    /**
     * Questions the server already answered today.
     */
    private void askedToday(int count) throws Exception {
        // Each entry is a map with question and answer keys, one per question already asked.
        List<Map<String, String>> earlier = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<String, String> pair = new HashMap<>();
            pair.put("question", "question " + i);
            pair.put("answer", "answer " + i);
            earlier.add(pair);
        }
        Map<String, Object> details = new HashMap<>();
        details.put("questionsAndAnswers", earlier);
        FirebaseFirestore.getInstance().collection("users").document(AppUtils.getDeviceId(app))
                .collection(AppUtils.getTrueTimeDate(app)).document("details").set(details);
    }

    @Test
    public void chatLoadsTodaysQuestionsAndAllowsFiveADay() throws Exception {
        askedToday(3);
        View view = host(new FragmentGpt());
        TextView counter = view.findViewById(R.id.no_of_requests);
        // Five a day less the three seeded gives 2.
        await(() -> counter.getText().toString().equals("Questions left today: 2"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.chat_content).getVisibility());

        ChatView chat = view.findViewById(R.id.chat_view);
        EditText input = chat.getInputEditText();
        input.setText("What is a synonym of big?");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        await(() -> counter.getText().toString().equals("Questions left today: 1"));
        assertTrue(input.isEnabled());

        input.setText("And of small?");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        await(() -> counter.getText().toString().equals("Questions left today: 0"));
        // At zero questions left, the input is disabled.
        assertFalse(input.isEnabled());
    }

    @Test
    public void withoutNetworkTheChatStaysHidden() throws Exception {
        // A null active network makes the device look offline before the fragment is created.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View view = host(new FragmentGpt());
        await(() -> "Check Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view.findViewById(R.id.chat_view).getVisibility());
    }
}
