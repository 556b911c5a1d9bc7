/*
 * Acts as a pass-through screen for push notifications. It reads a PushBean from its extras, sends
 * the user to the message tab, passes along the bean's message type, and then finishes. If the app
 * is in the foreground it reuses MainActivity; otherwise it starts from SplashActivity. If the
 * extras or the bundle key are missing, it closes without starting anything.
 */
package com.dorrezo.writer.push

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dorrezo.reader.utils.AppUtil
import com.dorrezo.writer.ui.main.MainActivity
import com.dorrezo.writer.ui.splash.SplashActivity

class PushActivity: AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent =intent
        val extra = intent.extras
        if (extra == null) {
            finish()
            return
        }
        if (extra.containsKey("push_extra_bundle")) {
            // If the key holds null or some other Serializable type, this non-null cast throws.
            val pushBean = extra.getSerializable("push_extra_bundle") as PushBean
            startActivity(pushBean)
        } else {
            finish()
        }
    }

    fun startActivity(pushBean: PushBean) {
        val statrt: Intent
        // With SINGLE_TOP plus CLEAR_TOP, a MainActivity already in the task is brought forward:
        // activities above it are cleared and it gets the intent in onNewIntent instead of being
        // recreated.
        if (AppUtil.isAppInForeground(this, AppUtil.getPackageName())) {
            statrt = Intent(this, MainActivity::class.java)
            statrt.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_MSG)
            statrt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            statrt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        } else {
            statrt = Intent(this, SplashActivity::class.java)
            statrt.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_MSG)
        }
        statrt.putExtra("msgType", pushBean.msgtype)
        startActivity(statrt)
        // Finishing right after launching keeps this screen out of the back stack.
        finish()
    }
}
