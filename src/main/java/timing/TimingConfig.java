package timing;

/**
 * Frame timing of the preset-theme render and the transition effects that the presets in
 * transition.TransitionPreset play.
 */
public final class TimingConfig {

    /**
     * Frames rendered for each transition between two photos.
     */
    public static float transitionFrames = 30.0F;

    /**
     * The transitions the presets play. Each is drawn by the editor's transition of the same look:
     * row is its index in MultipleImagesActivity's transition list, as FrameRenderer.drawEffect
     * takes it. Whole3D_BT and Whole3D_LR have no row there (-1); they are the editor's cube turned
     * the other way.
     */
    public enum Effect {
        CIRCLE_IN_SPD(22), CIRCLE_LEFT_BOTTOM_SPD(23), CIRCLE_OUT_SPD(24), CIRCLE_RIGHT_BOTTOM_SPD(25),
        CROSS_IN_SPD(20), DIAMOND_IN_SPD(27), DIAMOND_OUT_SPD(26), ECLIPSE_IN_SPD(28),
        FOUR_TRIANGLE_SPD(31), HORIZONTAL_COLUMN_DOWNMASK_SPD(37), HORIZONTAL_RECT_SPD(38), Jalousie_BT(8),
        Jalousie_LR(10), LEAF_SPD(21), OPEN_DOOR_SPD(30), PIN_WHEEL_SPD(43), RECT_RANDOM_SPD(32),
        Roll2D_BT(4), Roll2D_LR(6), Roll2D_RL(5), Roll2D_TB(3), RollInTurn_BT(16), RollInTurn_LR(18),
        RollInTurn_RL(17), RollInTurn_TB(15), SKEW_LEFT_MEARGE_SPD(45), SKEW_LEFT_SPLIT_SPD(34),
        SKEW_RIGHT_MEARGE_SPD(44), SKEW_RIGHT_SPLIT_SPD(33), SQUARE_IN_SPD(36), SQUARE_OUT_SPD(35),
        SepartConbine_BT(12), SepartConbine_LR(14), SepartConbine_RL(13), SepartConbine_TB(11),
        Whole3D_BT(-1), Whole3D_LR(-1), Whole3D_RL(2), Whole3D_TB(1);

        public final int row;

        Effect(int row) {
            this.row = row;
        }
    }
}
