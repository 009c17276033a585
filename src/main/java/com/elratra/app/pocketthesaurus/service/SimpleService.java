/*
 * Supplies the bubble configuration for the BubbleService base class: bubble and remove-bubble
 * icons at 54 dp, the compact floating_popup layout as the expandable view, 4 dp padding, square
 * corners and physics on. Each getConfig call builds a new config and inflates a new view.
 */
package com.elratra.app.pocketthesaurus.service;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.elratra.app.pocketthesaurus.R;

import bubble.BubbleService;

import bubbleconfig.BubbleConfig;

public class SimpleService extends BubbleService {
    @Override
    protected BubbleConfig getConfig() {
        Context context = getApplicationContext();
        return new BubbleConfig.Builder()
                .bubbleIcon(ContextCompat.getDrawable(context, R.drawable.ic_close_white_floating))
                .removeBubbleIcon(ContextCompat.getDrawable(context, R.drawable.ic_exit))
                .bubbleIconDp(54)
                .expandableView(getInflater().inflate(R.layout.floating_popup, null))
                .removeBubbleIconDp(54)
                .paddingDp(4)
                .borderRadiusDp(0)
                .physicsEnabled(true)
                .expandableColor(-1)
                .triangleColor(-14591388)
                .gravity(3)
                .build();
    }
}
