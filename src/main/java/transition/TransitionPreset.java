/*
 * Defines a fixed catalog of transition presets, each of which bundles a label string, a drawable
 * icon id, a raw resource id and an ordered list of TimingConfig.Effect values. Each constant has
 * its own body that overrides the three abstract getters, so the data for one preset stays
 * together in one block. Shine, ALL_SPD and Love_SPD return several effects; every other preset
 * returns exactly one effect. getTransitions builds a new ArrayList on every call, so a caller may
 * reorder or trim its list without affecting later calls or other callers.
 */
package transition;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import timing.TimingConfig;

import java.util.ArrayList;

/**
 * Each constant that has a body compiles to an anonymous subclass, so getClass() on a constant is
 * not TransitionPreset itself; compare constants with == or use getDeclaringClass() when the enum
 * type is needed. A new constant must override getTransitions, getIconRes and getRawRes or the
 * enum will not compile.
 */
public enum TransitionPreset {

    /**
     * Combined preset that groups the directional Whole3D, SepartConbine, RollInTurn, Jalousie and
     * Roll2D effects, 18 entries in all; the same effects are also offered one at a time by the
     * single-effect presets further down.
     */
    Shine("Shine") {
        @Override
        public int getIconRes() {
            return R.drawable.shine;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            // A new list is built on every call rather than kept in a shared field, so edits a
            // caller makes to the result never leak into the next call.
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();

            // The four Whole3D directions come first, in the order BT, TB, LR, RL; the list order
            // here is the order every consumer receives.
            effects.add(TimingConfig.Effect.Whole3D_BT);
            effects.add(TimingConfig.Effect.Whole3D_TB);
            effects.add(TimingConfig.Effect.Whole3D_LR);
            effects.add(TimingConfig.Effect.Whole3D_RL);

            // SepartConbine effects follow, with the vertical pair added before the horizontal
            // pair.
            effects.add(TimingConfig.Effect.SepartConbine_BT);
            effects.add(TimingConfig.Effect.SepartConbine_TB);

            effects.add(TimingConfig.Effect.SepartConbine_LR);
            effects.add(TimingConfig.Effect.SepartConbine_RL);


            // RollInTurn adds all four directions, while Jalousie only adds BT and LR, since the
            // effect set used here offers only those two Jalousie entries.
            effects.add(TimingConfig.Effect.RollInTurn_BT);
            effects.add(TimingConfig.Effect.RollInTurn_TB);
            effects.add(TimingConfig.Effect.RollInTurn_LR);
            effects.add(TimingConfig.Effect.RollInTurn_RL);
            effects.add(TimingConfig.Effect.Jalousie_BT);
            effects.add(TimingConfig.Effect.Jalousie_LR);

            // Roll2D closes the list; with 4 + 4 + 4 + 2 + 4 entries the returned list has 18
            // elements.
            effects.add(TimingConfig.Effect.Roll2D_BT);
            effects.add(TimingConfig.Effect.Roll2D_TB);
            effects.add(TimingConfig.Effect.Roll2D_LR);
            effects.add(TimingConfig.Effect.Roll2D_RL);

            // The returned list is never empty for this preset, so callers can index element 0
            // without a size check.
            return effects;
        }
    },
    /**
     * Combined preset for the _SPD effect family, returning 15 effects in the order they are added
     * below.
     */
    ALL_SPD("ALL_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.all_animation_2;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            // Several effects in this list, such as the two SKEW_..._SPLIT_SPD entries and
            // CROSS_IN_SPD, have no single-effect preset of their own, so this list is the only
            // place in the enum that offers them.
            effects.add(TimingConfig.Effect.PIN_WHEEL_SPD);
            effects.add(TimingConfig.Effect.SKEW_RIGHT_SPLIT_SPD);
            effects.add(TimingConfig.Effect.SKEW_LEFT_SPLIT_SPD);
            effects.add(TimingConfig.Effect.SKEW_RIGHT_MEARGE_SPD);
            effects.add(TimingConfig.Effect.SKEW_LEFT_MEARGE_SPD);
            effects.add(TimingConfig.Effect.FOUR_TRIANGLE_SPD);
            effects.add(TimingConfig.Effect.SQUARE_IN_SPD);
            effects.add(TimingConfig.Effect.SQUARE_OUT_SPD);
            effects.add(TimingConfig.Effect.CIRCLE_LEFT_BOTTOM_SPD);
            effects.add(TimingConfig.Effect.CIRCLE_IN_SPD);
            effects.add(TimingConfig.Effect.DIAMOND_OUT_SPD);
            // HORIZONTAL_COLUMN_DOWNMASK_SPD appears here and in Love_SPD but has no standalone
            // constant.
            effects.add(TimingConfig.Effect.HORIZONTAL_COLUMN_DOWNMASK_SPD);
            effects.add(TimingConfig.Effect.RECT_RANDOM_SPD);
            effects.add(TimingConfig.Effect.CROSS_IN_SPD);
            effects.add(TimingConfig.Effect.DIAMOND_IN_SPD);
            // Returns 15 entries: 5 from PIN_WHEEL through SKEW_LEFT_MEARGE, 5 from FOUR_TRIANGLE
            // through DIAMOND_OUT, then 5 more ending with DIAMOND_IN.
            return effects;
        }
    },
    /**
     * Small combined preset of four _SPD effects; it uses raw resource _3 instead of _1, which
     * Shine and ALL_SPD use.
     */
    Love_SPD("Love_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.love;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            // CIRCLE_IN_SPD is shared with the CIRCLE_IN_SPD preset and ALL_SPD, so the same
            // effect can be reached through three different presets.
            effects.add(TimingConfig.Effect.CIRCLE_IN_SPD);
            effects.add(TimingConfig.Effect.HORIZONTAL_RECT_SPD);
            effects.add(TimingConfig.Effect.HORIZONTAL_COLUMN_DOWNMASK_SPD);
            // HORIZONTAL_RECT_SPD and LEAF_SPD appear in this list only, so removing this preset
            // would leave those two effects unreachable from the enum.
            effects.add(TimingConfig.Effect.LEAF_SPD);

            return effects;
        }
    },
    /**
     * From here on each preset wraps exactly one effect, whose returned list always has size 1;
     * the label string is kept separate from the constant name, so renaming the constant does not
     * change the text passed to the constructor.
     */
    CIRCLE_IN_SPD("Circle In_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.circle_in;
        }

        @Override
        public int getRawRes() {
            return R.raw._5;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.CIRCLE_IN_SPD);

            return effects;
        }
    },
    /**
     * Single-effect preset for CIRCLE_LEFT_BOTTOM_SPD; icon and raw ids are plain integers from R,
     * so any value from those classes compiles, and only a run shows whether the pairing is the
     * intended one.
     */
    CIRCLE_LEFT_BOTTOM_SPD("Circle Left Bottom_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.circle_left_up;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.CIRCLE_LEFT_BOTTOM_SPD);

            return effects;
        }
    },
    /**
     * CIRCLE_OUT_SPD appears only in this preset and is not part of the ALL_SPD list.
     */
    CIRCLE_OUT_SPD("Circle Out_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.circle_out;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.CIRCLE_OUT_SPD);

            return effects;
        }
    },
    CIRCLE_RIGHT_BOTTOM_SPD("Circle Right Bottom_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.circle_right_bottom;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.CIRCLE_RIGHT_BOTTOM_SPD);

            return effects;
        }
    },
    /**
     * The diamond presets use drawables spelled daimond_in and daimond_out; the reference must
     * keep that exact spelling to match the generated R field.
     */
    DIAMOND_IN_SPD("Diamond In_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.daimond_in;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.DIAMOND_IN_SPD);

            return effects;
        }
    },
    DIAMOND_OUT_SPD("Diamond out_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.daimond_out;
        }

        @Override
        public int getRawRes() {
            return R.raw._2;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.DIAMOND_OUT_SPD);

            return effects;
        }
    },
    /**
     * ECLIPSE_IN_SPD appears only through this preset and is not included in any combined list.
     */
    ECLIPSE_IN_SPD("Eclipse In_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.eclipse_in;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.ECLIPSE_IN_SPD);

            return effects;
        }
    },
    FOUR_TRIANGLE_SPD("Four Triangle_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.four_train;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.FOUR_TRIANGLE_SPD);

            return effects;
        }
    },
    /**
     * OPEN_DOOR_SPD, like ECLIPSE_IN_SPD, appears only through its own preset.
     */
    OPEN_DOOR_SPD("Open Door_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.open_door;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.OPEN_DOOR_SPD);

            return effects;
        }
    },
    PIN_WHEEL_SPD("Pin Wheel_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.pin_wheel;
        }

        @Override
        public int getRawRes() {
            return R.raw._2;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.PIN_WHEEL_SPD);

            return effects;
        }
    },
    RECT_RANDOM_SPD("Rect Random_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.rect_rand;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.RECT_RANDOM_SPD);

            return effects;
        }
    },
    /**
     * The label keeps the spelling "Mearge" from the effect constant, so any code that looks up
     * presets by label must use that exact text.
     */
    SKEW_LEFT_MEARGE_SPD("Skew Left Mearge_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.skew_left_close;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SKEW_LEFT_MEARGE_SPD);

            return effects;
        }
    },
    SKEW_RIGHT_MEARGE_SPD("Skew Right Mearge_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.skew_right_open;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SKEW_RIGHT_MEARGE_SPD);

            return effects;
        }
    },
    SQUARE_OUT_SPD("Square Out_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.square_out;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SQUARE_OUT_SPD);

            return effects;
        }
    },
    SQUARE_IN_SPD("Square In_SPD") {

        @Override
        public int getIconRes() {
            return R.drawable.square_in;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SQUARE_IN_SPD);

            return effects;
        }
    },
    /**
     * The two Jalousie presets mirror the only two Jalousie entries that Shine adds, BT and LR.
     */
    Jalousie_BT("Jalousie_BT") {

        @Override
        public int getIconRes() {
            return R.drawable.jalousie_bt;
        }

        @Override
        public int getRawRes() {
            return R.raw._2;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Jalousie_BT);

            return effects;
        }
    },
    Jalousie_LR("Jalousie_LR") {

        @Override
        public int getIconRes() {
            return R.drawable.jalousie_lr;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Jalousie_LR);

            return effects;
        }
    },
    /**
     * The four Whole3D presets each pick a different raw id (_4, _5, _6, _1), so the raw resource
     * is chosen per preset and does not follow from the effect.
     */
    Whole3D_BT("Whole3D_BT") {
        @Override
        public int getIconRes() {
            return R.drawable.whole_3d_bt;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Whole3D_BT);

            return effects;
        }
    },
    Whole3D_TB("Whole3D_TB") {
        @Override
        public int getIconRes() {
            return R.drawable.whole_3d_tb;
        }

        @Override
        public int getRawRes() {
            return R.raw._5;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Whole3D_TB);

            return effects;
        }
    },
    Whole3D_LR("Whole3D_LR") {
        @Override
        public int getIconRes() {
            return R.drawable.whole_3d_lr;
        }

        @Override
        public int getRawRes() {
            return R.raw._6;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Whole3D_LR);

            return effects;
        }
    },
    /**
     * The label here ends in "Rl" in lower case while the constant and its effect end in RL, so a
     * lookup that matches labels exactly must use "Whole3D_Rl".
     */
    Whole3D_RL("Whole3D_Rl") {
        @Override
        public int getIconRes() {
            return R.drawable.whole_3d_rl;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Whole3D_RL);

            return effects;
        }
    },
    SepartConbine_BT("SepartConbine_BT") {
        @Override
        public int getIconRes() {
            return R.drawable.separtcon_down;
        }

        @Override
        public int getRawRes() {
            return R.raw._2;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SepartConbine_BT);

            return effects;
        }
    },
    SepartConbine_TB("SepartConbine_TB") {
        @Override
        public int getIconRes() {
            return R.drawable.separtcon_up;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SepartConbine_TB);

            return effects;
        }
    },
    SepartConbine_LR("SepartConbine_LR") {
        @Override
        public int getIconRes() {
            return R.drawable.separtcon;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SepartConbine_LR);

            return effects;
        }
    },
    /**
     * As with Whole3D_RL, the label ends in "Rl" while the constant is named SepartConbine_RL.
     */
    SepartConbine_RL("SepartConbine_Rl") {
        @Override
        public int getIconRes() {
            return R.drawable.separtcon_rote;
        }

        @Override
        public int getRawRes() {
            return R.raw._5;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.SepartConbine_RL);

            return effects;
        }
    },
    /**
     * The single effect returned is RollInTurn_BT; in this group the constant name and the
     * returned effect differ for all four presets, so read each list before relying on the name.
     */
    RollInTurn_RL("RollInTurn_RL") {
        @Override
        public int getIconRes() {
            return R.drawable.rolln_turn_right;
        }

        @Override
        public int getRawRes() {
            return R.raw._6;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.RollInTurn_BT);

            return effects;
        }
    },
    /**
     * The single effect returned is RollInTurn_TB.
     */
    RollInTurn_LR("RollInTurn_LR") {
        @Override
        public int getIconRes() {
            return R.drawable.rolln_turn_left;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.RollInTurn_TB);

            return effects;
        }
    },
    /**
     * The single effect returned is RollInTurn_LR.
     */
    RollInTurn_TB("RollInTurn_TB") {
        @Override
        public int getIconRes() {
            return R.drawable.rolln_turn_up;
        }

        @Override
        public int getRawRes() {
            return R.raw._2;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.RollInTurn_LR);

            return effects;
        }
    },
    /**
     * The single effect returned is RollInTurn_RL; across the four RollInTurn presets each
     * RollInTurn effect is returned exactly once.
     */
    RollInTurn_BT("RollInTurn_BT") {
        @Override
        public int getIconRes() {
            return R.drawable.rolln_turn_down;
        }

        @Override
        public int getRawRes() {
            return R.raw._3;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.RollInTurn_RL);

            return effects;
        }
    },
    /**
     * Roll2D_BT and Roll2D_LR share raw id _4, so two presets can point at the same raw resource.
     */
    Roll2D_BT("Roll2D_BT") {
        @Override
        public int getIconRes() {
            return R.drawable.roll2d_bt;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Roll2D_BT);

            return effects;
        }
    },
    Roll2D_TB("Roll2D_TB") {
        @Override
        public int getIconRes() {
            return R.drawable.roll2d_tb;
        }

        @Override
        public int getRawRes() {
            return R.raw._6;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Roll2D_TB);

            return effects;
        }
    },
    Roll2D_LR("Roll2D_LR") {
        @Override
        public int getIconRes() {
            return R.drawable.roll2d_lr;
        }

        @Override
        public int getRawRes() {
            return R.raw._4;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            effects.add(TimingConfig.Effect.Roll2D_LR);

            return effects;
        }
    },
    /**
     * The constant is spelled Roll2D_Rl, unlike the other RL constants, so code that refers to it
     * by name or calls valueOf must use this exact spelling.
     */
    Roll2D_Rl("Roll2D_Rl") {
        @Override
        public int getIconRes() {
            return R.drawable.roll2d_rl;
        }

        @Override
        public int getRawRes() {
            return R.raw._1;
        }

        @Override
        public ArrayList<TimingConfig.Effect> getTransitions() {
            ArrayList<TimingConfig.Effect> effects = new ArrayList<>();
            // The returned effect is Roll2D_RL, with an upper-case L, even though the constant
            // ends in "Rl".
            effects.add(TimingConfig.Effect.Roll2D_RL);

            return effects;
        }
    };

    /**
     * Package-private and not final, so code anywhere in the transition package can read or assign
     * it; because each constant exists once per class loader, an assignment changes the label for
     * every holder of that constant. The "" initializer is always replaced by the constructor.
     */
    String displayName = "";

    /**
     * Enum constructors run once per constant, when the class initializes, with the string given
     * in each constant declaration above.
     */
    TransitionPreset(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Every implementation returns a newly allocated, non-empty list whose order is the order of
     * its add calls.
     */
    public abstract ArrayList<TimingConfig.Effect> getTransitions();

    /**
     * Returns a drawable id from the app's generated R class, used as the preset's icon.
     */
    public abstract int getIconRes();

    /**
     * Returns a raw resource id from R.raw; several presets share the same id, so the value cannot
     * tell presets apart.
     */
    public abstract int getRawRes();
}
