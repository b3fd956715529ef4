package com.zenlafen.tasm.behavior;

import com.zenlafen.tasm.behavior.shadow.ShadowNode;
import com.zenlafen.tasm.behavior.ui.LynxUI;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * Describes one page element by tag name and makes its UI and shadow node; subclasses override
 * the factories they need. The stand-in never lays out or draws, so nothing calls the factories
 * but the code that registers behaviours.
 */
public class Behavior {

    private final String name;

    /** The three flags are the engine's layout options for the element; the stand-in keeps none. */
    public Behavior(String name, boolean flag1, boolean flag2, boolean flag3) {
        this.name = name;
    }

    /** The element's tag name. */
    public String getName() {
        return name;
    }

    /** The element's UI, or null when it has none. */
    public LynxUI createUI(LynxContext context) {
        return null;
    }

    /** The element's UI built with an extra engine parameter; by default the plain UI. */
    public LynxUI createUIWithParams(LynxContext context, Object param) {
        return createUI(context);
    }

    /** The element's layout node, or null when it uses the default one. */
    public ShadowNode createShadowNode() {
        return null;
    }
}
