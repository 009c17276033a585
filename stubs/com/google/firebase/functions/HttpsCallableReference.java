/*
 * Stand-in for Cloud Functions. "fetchGptResponse" stands in for a chat model, which is not
 * rebuilt: it answers from the question, and records the question and answer in Firestore under
 * users/<uid>/<date>/details as questionsAndAnswers, where the app reads the day's earlier ones.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public Task<HttpsCallableResult> call(Object data) {
        if (!"fetchGptResponse".equals(name)) {
            return Tasks.forException(new FirebaseFunctionsException("Function not found: " + name,
                    FirebaseFunctionsException.Code.NOT_FOUND));
        }
        // A non-map argument throws ClassCastException from call itself here; the real call
        // serializes any JSON-compatible value and reports failures through the task.
        Map<String, String> request = (Map<String, String>) data;
        String question = request.get("question");
        if (question == null || question.trim().isEmpty()) {
            return Tasks.forException(new FirebaseFunctionsException("A question is required",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT));
        }
        String answer = "No chat model is connected here; your question was: " + question.trim();

        DocumentReference details = FirebaseFirestore.getInstance().collection("users")
                .document(request.get("uid")).collection(request.get("date")).document("details");
        DocumentSnapshot snapshot = details.get().getResult();
        List<Map<String, String>> questionsAndAnswers = new ArrayList<>();
        if (snapshot.exists() && snapshot.getData().get("questionsAndAnswers") != null) {
            questionsAndAnswers.addAll((List<Map<String, String>>) snapshot.getData().get("questionsAndAnswers"));
        }
        HashMap<String, String> entry = new HashMap<>();
        entry.put("question", question);
        entry.put("answer", answer);
        questionsAndAnswers.add(entry);
        Map<String, Object> document = new HashMap<>();
        document.put("questionsAndAnswers", questionsAndAnswers);
        details.set(document);

        HashMap<String, String> result = new HashMap<>();
        result.put("answer", answer);
        // The task is already complete when returned, while the real call finishes after the
        // network round trip.
        return Tasks.forResult(new HttpsCallableResult(result));
    }
}
