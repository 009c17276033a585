/*
 * Shows a chat screen that loads this device's stored question-and-answer pairs from Firestore
 * into a ChatView and sends new questions to the callable Cloud Function "fetchGptResponse".
 * onCreateView wires the views and then, on the IO dispatcher, retries showExistingData until it
 * succeeds. A successful load fills the chat, sets answeredCount from the stored pairs and
 * refreshes the remaining-question counter. Each sent message goes through onMessageSent, which
 * echoes it, awaits addMessage on the lifecycle scope and appends any answer. answeredCount is
 * shared by loading and sending, and input is disabled once it reaches maxQuestions.
 */
package gpt

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import base.BaseFragment
import com.elratra.app.pocketthesaurus.R
import com.elratra.app.pocketthesaurus.ui.BaseApplication
import com.elratra.app.pocketthesaurus.view.chatui.ChatView
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import com.google.firebase.functions.HttpsCallableResult
import com.google.firebase.ktx.Firebase
import java.io.IOException
import java.util.HashMap
import java.util.LinkedList
import models.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import app.util.AppUtils

class FragmentGpt : BaseFragment() {

    private var rootView: View? = null
    private var chatView: ChatView? = null
    private var loadingView: View? = null
    private var contentView: View? = null
    private var counterText: TextView? = null
    private var hostActivity: Activity? = null
    /**
     * Serves both as the per-date question limit shown in the counter and as the number of
     * attempts to load the stored conversation.
     */
    private val maxQuestions = 5

    /**
     * Set from the loaded history and raised by one for each non-null answer; the counter shows
     * maxQuestions minus this value.
     */
    private var answeredCount = 0

    /**
     * Both onAttach overloads store the host, which later code force-unwraps, so those calls
     * require the fragment to be attached.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_main, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gpt, container, false)
        chatView = rootView?.findViewById(R.id.chat_view)
        loadingView = rootView?.findViewById(R.id.loading_gpt)
        contentView = rootView?.findViewById(R.id.chat_content)
        // Kept hidden until showExistingData finishes and swaps the loading view for the chat
        // content.
        contentView?.visibility = View.GONE
        counterText = rootView?.findViewById(R.id.no_of_requests)

        val app = hostActivity!!.application as BaseApplication
        app.analytics.logEvent("GPT_Opened", null)

        lifecycleScope.launch(Dispatchers.IO) {
            if (!AppUtils.isNetworkAvailable(hostActivity)) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(activity, "Check Internet Connection", Toast.LENGTH_SHORT)
                        .show()
                    chatView?.visibility = View.GONE
                }
            } else {
                // Retry loading the existing conversation a limited number of times
                var retry = maxQuestions
                var hasDataFetched = false
                // showExistingData handles only IOException itself, so any other failure (such as
                // a Firestore error thrown by await) lands here. Attempts follow one another with
                // no pause. With maxQuestions at 5, five failures in a row show the toast once, on
                // the fifth, and the loading view stays visible.
                while (retry > 0 && !hasDataFetched) {
                    try {
                        showExistingData()
                        hasDataFetched = true
                    } catch (e: Exception) {
                        retry--
                        if (retry == 0) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(
                                    activity,
                                    "Failed to load data. Please retry",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }
            }
        }
        chatView?.setOnSentMessageListener {
            //handle the message being sent
            onMessageSent(it)
        }
        return rootView
    }

    override fun onDestroyView() {
        // The coroutines reach views only through safe calls, so once these are cleared their UI
        // updates do nothing.
        rootView = null
        chatView = null
        loadingView = null
        contentView = null
        counterText = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        hostActivity!!.setTitle(getString(R.string.chat_with_us))
    }

    fun getHostActivity(): Activity? {
        return hostActivity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = context as Activity
    }


    /**
     * The user's own text is added as RECEIVED under "You" and answers as SENT under "PT", the
     * same pairing showExistingData uses when rebuilding history.
     */
    private fun onMessageSent(chatMessage: ChatMessage): Boolean {
        //handle the message been sent
        chatView?.addChatMessage(
            ChatMessage(
                chatMessage.message,
                System.currentTimeMillis(),
                ChatMessage.Type.RECEIVED,
                "You"
            )
        )
        chatView?.getInputEditText()?.text?.clear()
        AppUtils.hideKeyboard(hostActivity)
        try {
            chatView?.setLoading(true)
            // lifecycleScope dispatches on the main thread by default, so the chat and counter
            // updates after the awaited call run on the UI thread.
            lifecycleScope.launch {
                val text = addMessage(chatMessage.message)
                // Only a non-null answer counts against the limit, so a failed call does not use
                // up a question; it asks for a retry instead.
                text?.let {
                    chatView?.addChatMessage(
                        ChatMessage(
                            text,
                            System.currentTimeMillis(),
                            ChatMessage.Type.SENT,
                            "PT"
                        )
                    )
                    answeredCount++
                    updateCounterText()
                } ?: Toast.makeText(activity, "Failed to get an answer. Please retry", Toast.LENGTH_SHORT).show()
                chatView?.setLoading(false)
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return false
    }

    /**
     * Sends uid, question and date to the callable function and logs a "question_asked" event
     * carrying the date. continueWith runs on success and failure alike, so parseAnswer decides
     * the result and a failed call yields null. Any exception, including one thrown by await, also
     * returns null.
     */
    private suspend fun addMessage(text: String): String? {
        return try {
            val data = hashMapOf(
                "uid" to AppUtils.getDeviceId(context),
                "question" to text,
                "date" to AppUtils.getTrueTimeDate(hostActivity)
            )
            val bundle = Bundle().apply {
                putString("date", data["date"])
            }
            val app = hostActivity!!.application as BaseApplication
            app.analytics.logEvent("question_asked", bundle)
            FirebaseFunctions.getInstance().getHttpsCallable("fetchGptResponse").call(data)
                .addOnFailureListener { e ->
                    logFunctionError(e)
                }
                .continueWith { task ->
                    parseAnswer(task)
                }
                .await()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only UNAUTHENTICATED errors are logged; every other failure passes silently and surfaces
     * only as a null answer.
     */
    private fun logFunctionError(e: Exception) {
        if (e is FirebaseFunctionsException) {
            val code = e.code
            val details = e.message
            if (code == FirebaseFunctionsException.Code.UNAUTHENTICATED) {
                Log.e("Error", details.toString())

            }
        }
    }


    /**
     * Expects the function's result to be a map holding an "answer" entry. A missing key gives
     * null, and a result that is not a map throws inside continueWith, which fails the task so
     * that addMessage returns null.
     */
    private fun parseAnswer(task: Task<HttpsCallableResult>): String? {
        if (task.isSuccessful) {
            val data = task.result.data
            return (data as HashMap<String, String>)["answer"]
        }
        return null
    }

    private fun updateCounterText() {
        // For example, with 3 answers the counter shows 2; at 5 answers it shows 0 and the chat
        // input is disabled.
        counterText?.text = getString(R.string.no_of_requests, maxQuestions - answeredCount)
        if (maxQuestions - answeredCount == 0) {
            chatView?.disableInput()
        }
    }

    /**
     * Reads the "details" document at users/<device id>/<date>, where the date comes from
     * AppUtils.getTrueTimeDate. Its "questionsAndAnswers" list of maps becomes two messages per
     * entry, question then answer. A missing document or field loads an empty chat with
     * answeredCount at 0. The returned string is always empty and is not used by the caller.
     */
    private suspend fun showExistingData(): String {
        try {
            val date = AppUtils.getTrueTimeDate(hostActivity)
            val db = Firebase.firestore.collection("users")
                .document(AppUtils.getDeviceId(context))
                .collection(date).document("details")
            val snapshot = db.get().await()
            var list = LinkedList<ChatMessage>()
            if (snapshot != null && snapshot.exists()) {
                val messages = snapshot.data?.get("questionsAndAnswers")
                val qaList = messages as? ArrayList<*>
                if (qaList != null) {
                    Log.e("Value", qaList.toString())
                    for (item in qaList as ArrayList<HashMap<String, String>>) {
                        val q = item["question"]
                        val a = item["answer"]
                        list.add(ChatMessage(q, System.currentTimeMillis(), ChatMessage.Type.RECEIVED, "You"))
                        list.add(ChatMessage(a, System.currentTimeMillis(), ChatMessage.Type.SENT, "PT"))
                    }
                }
            }
            withContext(Dispatchers.Main) {
                contentView?.visibility = View.VISIBLE
                loadingView?.visibility = View.GONE
                chatView?.loadMessages(list)
                // Each stored pair adds two messages, so 3 pairs give 6 messages, answeredCount 3
                // and a counter of 2.
                answeredCount = list.size / 2
                updateCounterText()
            }
            Log.e("Value", db.toString())
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                Toast.makeText(activity, "Check Internet Connection", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        return ""
    }
}
