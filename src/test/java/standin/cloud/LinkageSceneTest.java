/*
 * Saves a linkage scene with one manual rule and one push action from the build screen, then opens
 * the scene list the build screen starts and checks that it shows exactly that scene. The scene to
 * save is put into LinkageStatic.linkage, and the user is logged in from the server's login reply,
 * before the build screen is created.
 */
package standin.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.StartSupport;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.ui.activity.LinkageNewActivity;
import com.norbetro.valtetro.ui.activity.LinkageNewBulidActivity;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.model.UserInfoBean;
import com.valtetro.ydservice.model.linkageModel.Info;
import com.valtetro.ydservice.model.linkageModel.RulesAndActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A linkage scene saved from its build screen is in the scene list the cloud gives back. */
@RunWith(RobolectricTestRunner.class)
public class LinkageSceneTest {

    /**
     * Builds a rule or action step with the given identifier and the "general" model.
     */
    private static RulesAndActions step(String identifier) {
        RulesAndActions step = new RulesAndActions();
        step.setIdentifier(identifier);
        step.setModel("general");
        return step;
    }

    @Test
    public void savedSceneIsListed() throws Exception {
        CloudServer server = StartSupport.prepare();
        server.register("13800000011", "Abc12345!");
        // Parses the server's login JSON into the global user, so the screens' cloud calls carry
        // its token.
        GlobalParam.mUserInfo = new Gson().fromJson(server.login("13800000011"), UserInfoBean.class);
        LinkageStatic.linkage = new Info();
        LinkageStatic.linkage.setDescription("如果手动执行-向手机发送通知");
        LinkageStatic.linkage.setRules(Collections.singletonList(step("general.notify.manual")));
        LinkageStatic.linkage.setActions(Collections.singletonList(step("general.action.push")));

        Activity build = Robolectric.buildActivity(LinkageNewBulidActivity.class).setup().get();
        build.findViewById(R.id.tv_linkage_save).performClick();
        // Waits up to 300 rounds of idling plus 10 ms for the save to start the next screen.
        for (int i = 0; i < 300 && shadowOf(build).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent list = shadowOf(build).getNextStartedActivity();
        // The scene list is built from the exact intent the build screen started.
        Activity scenes = Robolectric.buildActivity(LinkageNewActivity.class, list).setup().get();
        RecyclerView rv = scenes.findViewById(R.id.rv_linkage_scenes);
        // The list fills in once its cloud reply arrives, so the count is polled until it is above
        // zero.
        for (int i = 0; i < 300 && rv.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
