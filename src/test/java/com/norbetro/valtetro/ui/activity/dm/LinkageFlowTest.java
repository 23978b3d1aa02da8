package com.norbetro.valtetro.ui.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.ui.activity.LinkageIfActivity;
import com.norbetro.valtetro.ui.activity.LinkageNewBulidActivity;
import com.norbetro.valtetro.ui.activity.LinkageThenActivity;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.valtetro.ydservice.model.linkageModel.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Building a manual scene: "手动执行" as the trigger, a phone notification as the action. */
@RunWith(RobolectricTestRunner.class)
public class LinkageFlowTest {

    private static void clickRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_linkage_if);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void manualSceneWithPush() {
        LinkageStatic.linkage = new Info();
        LinkageStatic.equipments = new ArrayList<EquipmentBundle>();

        Activity ifScreen = Robolectric.buildActivity(LinkageIfActivity.class).setup().get();
        clickRow(ifScreen, 0);
        Intent then = shadowOf(ifScreen).getNextStartedActivity();
        assertEquals(LinkageThenActivity.class.getName(), then.getComponent().getClassName());
        assertEquals(103, then.getIntExtra("from", 0));
        assertEquals("general.notify.manual", LinkageStatic.linkage.getRules().get(0).getIdentifier());

        Activity thenScreen = Robolectric.buildActivity(LinkageThenActivity.class, then).setup().get();
        clickRow(thenScreen, 0);
        assertEquals(LinkageNewBulidActivity.class.getName(),
                shadowOf(thenScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("general.action.push", LinkageStatic.linkage.getActions().get(0).getIdentifier());
        assertEquals("如果手动执行-向手机发送通知", LinkageStatic.linkage.getDescription());
    }
}
