/*
 * Builds a new list of three anonymous Behavior subclasses, each keyed by a name string and
 * overriding factory methods. The scroll-view entry supplies only createUI, while the frame and
 * swiper entries each supply a shadow node plus a UI built from a context and an opaque param.
 */
package com.zenlafen.tasm.behavior.ui.frame;

import androidx.annotation.Keep;

import com.zenlafen.tasm.behavior.Behavior;
import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.ui.LynxUI;
import com.zenlafen.tasm.behavior.ui.scroll.LynxUIScrollView;
import com.zenlafen.tasm.behavior.ui.swiper.SwiperShadowNode;
import com.zenlafen.tasm.behavior.ui.swiper.XSwiperUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep stops build-time shrinking from removing or renaming this class.
 */
@Keep
public class BehaviorGenerator {
    /**
     * Each call allocates fresh Behavior instances, so every caller receives its own mutable list.
     */
    public static List<Behavior> getBehaviors() {
        List<Behavior> behaviors = new ArrayList<>();
        behaviors.add(new Behavior("scroll-view-new-arch", false, false, false) {
            @Override
            public LynxUI createUI(LynxContext context) {
                return new LynxUIScrollView(context);
            }
        });
        behaviors.add(new Behavior("frame", false, false, false) {
            @Override
            public ShadowNode createShadowNode() {
                return new FrameShadowNode();
            }

            @Override
            public LynxUI createUIWithParams(LynxContext context, Object param) {
                return new UIFrame(context, param);
            }
        });
        // Swiper is the only entry passing true as the second flag.
        behaviors.add(new Behavior("swiper", false, true, false) {
            @Override
            public ShadowNode createShadowNode() {
                return new SwiperShadowNode();
            }

            @Override
            public LynxUI createUIWithParams(LynxContext context, Object param) {
                return new XSwiperUI(context, param);
            }
        });
        return behaviors;
    }
}
