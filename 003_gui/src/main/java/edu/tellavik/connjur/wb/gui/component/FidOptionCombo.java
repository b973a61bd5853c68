/*
 * Combo box of FID display choices whose model follows its enabled state. When enabled, it offers
 * no FID, above and right, plus a second-screen entry only when GuiUtil.findSecond reports a
 * secondary screen. When disabled, it shows a single "not available" entry. The enabled list is
 * built once and cached in fidOptions.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.GuiUtil;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class FidOptionCombo extends JComboBox {
    public enum FidOption {
        NONE("No fid", false),
        SECOND_SCREEN("Fid on second screen", false),
        RIGHT ("Fid on right", true),
        ABOVE ("Fid above", true),
        NOT_AVAILABLE ("Fid input not available", false),
        ;
        public final String desc;
        /**
         * True only for RIGHT and ABOVE, the choices that place the FID beside the panel.
         */
        public final boolean expanded;


        private FidOption(String desc, boolean expanded) {
            this.desc = desc;
            this.expanded = expanded;
        }


        @Override
        public String toString() {
            return desc;
        }
    };

    private FidOption[] fidOptions;
    private FidOption [] noOptions = {FidOption.NOT_AVAILABLE };

    public FidOptionCombo() {
        updateOptions();
    }


    @Override
    public void setEnabled(boolean b) {
        // Returning early when the state is unchanged keeps the current selection, because
        // updateOptions always resets it.
        if (b == super.isEnabled()) {
            return;
        }
        super.setEnabled(b);
        updateOptions();
    }

    private void updateOptions() {
        if (super.isEnabled()) {
            // The screen check runs only on the first enable; later enables reuse the cached
            // array.
            if (fidOptions == null) {
                GuiUtil.SecondScreen secondScreen = GuiUtil.findSecond();
                if (secondScreen.isSecondary) {
                    FidOption[] secondary = {FidOption.NONE,
                            FidOption.SECOND_SCREEN,
                            FidOption.ABOVE,
                            FidOption.RIGHT };
                    fidOptions  = secondary;
                } else {
                    FidOption [] standard = { FidOption.NONE, FidOption.ABOVE, FidOption.RIGHT };
                    fidOptions = standard;
                }
            }
            super.setModel(new DefaultComboBoxModel<FidOption>(fidOptions));
            // Every switch to enabled, including construction, resets the selection to NONE.
            super.getModel().setSelectedItem(FidOption.NONE);
        } else {
            assert !super.isEnabled();
            super.setModel(new DefaultComboBoxModel<FidOption>(noOptions));
            super.setSelectedItem(noOptions[0]);
        }
    }

    public void turnOff() {
        super.setSelectedItem(FidOption.NONE);
    }


    @Override
    public FidOption getSelectedItem() {
        // Both models hold only FidOption values, so the cast holds for any selected item.
        return (FidOption) super.getSelectedItem();
    }


    }
