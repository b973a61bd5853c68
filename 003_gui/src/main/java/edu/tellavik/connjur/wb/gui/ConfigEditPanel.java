package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorConfigBoolean;
import edu.tellavik.connjur.wb.ActorConfigFloat;
import edu.tellavik.connjur.wb.ActorConfigInt;
import edu.tellavik.connjur.wb.ActorConfigNumeric;
import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.Config;
import edu.tellavik.connjur.wb.ConfigExpression;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.annotation.ConfigEditor;
import edu.tellavik.connjur.wb.annotation.EditorType;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.gui.component.FloatSliderPanel;
import edu.tellavik.connjur.wb.gui.component.IntSliderPanel;
import edu.tellavik.connjur.wb.gui.component.SliderPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * One editor per configuration attribute of an actor: a check box for a boolean, a list for an
 * enum or a value limited to choices, a text field for text (with a directory chooser when the
 * attribute asks for one through its ConfigEditor), and for a number a text field that also takes
 * a formula such as "=d/2", with a slider when the number has a range. Each edit is written to
 * the actor at once; whether it was taken goes to the ConfigEditClient. Attributes flagged hidden
 * are left out, disabled ones are shown greyed.
 */
@SuppressWarnings("serial")
public class ConfigEditPanel extends JPanel implements ActorListener {

    private static Logger lg = Logger.getLogger(ConfigEditPanel.class);

    /**
     * Told whether each edit was taken.
     */
    public interface ConfigEditClient {
        void setResult(ResultStatus rs);
    }

    /**
     * Flag bit of an attribute that is not shown to the user.
     */
    private static final long HIDDEN = 2L;

    private final ConfigEditClient client;
    private final ActorElement actorElement;
    private final List<Editor> editors = new ArrayList<Editor>();
    /**
     * Raised while the editors are filled from the actor, so that their listeners write nothing
     * back.
     */
    private boolean refreshing;

    /**
     * Passes the result on to the client; a good one may have changed other attributes (their
     * value, range, choices or whether they are enabled), so every editor is filled again.
     */
    private final ConfigEditClient relay = new ConfigEditClient() {
        public void setResult(ResultStatus rs) {
            client.setResult(rs);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    };

    /**
     * @param client told of the result of each edit
     * @param actorElement the actor and its configuration
     */
    public ConfigEditPanel(ConfigEditClient client, ActorElement actorElement) {
        super(new GridBagLayout());
        this.client = client;
        this.actorElement = actorElement;
        int row = 0;
        for (Config c : actorElement.getConfigs()) {
            if (c.flags().isSet(HIDDEN)) {
                continue;
            }
            Editor editor = editorFor(c);
            editors.add(editor);
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = row++;
            gbc.insets = new Insets(2, 4, 2, 4);
            gbc.anchor = GridBagConstraints.EAST;
            add(editor.label, gbc);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            add(editor.component, gbc);
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
            add(editor.units, gbc);
        }
        if (editors.isEmpty()) {
            add(new JLabel("Nothing to configure"));
        }
        refresh();
        actorElement.getActor().addActorListener(this);
    }

    /**
     * Fill every editor from the actor.
     */
    public void refresh() {
        refreshing = true;
        try {
            for (Editor e : editors) {
                e.show();
                // units may name another setting, e.g. the unit chosen in a list
                String units = e.config.getUnits();
                e.units.setText(units != null ? units : "");
                setEnabledDeep(e.component, e.config.isEnabled());
                e.label.setEnabled(e.config.isEnabled());
            }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Stop following the actor; called when the editor closes.
     */
    public void detach() {
        actorElement.getActor().removeActorListener(this);
    }

    /**
     * The actor changed a setting itself.
     */
    public void actorChanged(ActorEvent event) {
        if (event.getReason() == ActorEvent.Reason.CONFIG_CHANGE) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    }

    private static void setEnabledDeep(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    /**
     * @return the attribute's name in words, e.g. "Number points" for numberPoints, with the
     * dimension of an array slot
     */
    private static String displayName(Config c) {
        String[] words = c.getName().split("(?<=[a-z])(?=[A-Z])");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() == 0) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            } else {
                sb.append(' ').append(w.equals(w.toUpperCase()) ? w : w.toLowerCase());
            }
        }
        if (c.getDimension() > 0) {
            sb.append(' ').append(c.getDimension());
        }
        return sb.toString();
    }

    private Editor editorFor(Config c) {
        if (c instanceof ActorConfigBoolean) {
            return new BooleanEditor(c);
        }
        if (c.getList() != null) {
            return new ListEditor(c);
        }
        if (c instanceof ActorConfigNumeric) {
            return new NumberEditor((ActorConfigNumeric<?>) c);
        }
        return new TextEditor(c);
    }

    /**
     * Write a value the user gave and tell the client whether it was taken.
     */
    private ResultStatus set(Config c, Object value) {
        ResultStatus rs;
        try {
            if (c instanceof ActorConfigNumeric) {
                rs = ((ActorConfigNumeric<?>) c).setValue(c.getTranslator().userToInternal(value));
            } else {
                c.setDisplayValue(value);
                rs = ResultStatus.GOOD;
            }
        } catch (RuntimeException e) {
            lg.info("setting " + c.getName(), e);
            rs = new ResultStatus(reason(e), e);
        }
        relay.setResult(rs);
        return rs;
    }

    /**
     * @return the message of the innermost cause that has one
     */
    private static String reason(Throwable t) {
        String msg = t.toString();
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c.getMessage() != null) {
                msg = c.getMessage();
            }
        }
        return msg;
    }

    //
    // the editors
    //

    private abstract class Editor {
        final Config config;
        final JLabel label;
        final JLabel units = new JLabel();
        JComponent component;

        Editor(Config config) {
            this.config = config;
            label = new JLabel(displayName(config));
        }

        /**
         * Show the attribute's current value.
         */
        abstract void show();
    }

    private class BooleanEditor extends Editor implements ActionListener {
        private final JCheckBox box = new JCheckBox();

        BooleanEditor(Config c) {
            super(c);
            box.setName(c.getName() + c.getDimension());
            box.addActionListener(this);
            component = box;
        }

        void show() {
            box.setSelected(Boolean.TRUE.equals(config.getValue()));
        }

        public void actionPerformed(ActionEvent e) {
            if (!refreshing) {
                set(config, box.isSelected());
            }
        }
    }

    /**
     * The choices are asked for again at each refresh, since they may follow the data.
     */
    private class ListEditor extends Editor implements ActionListener {
        private final JComboBox combo = new JComboBox();
        private Object[] shownList;

        ListEditor(Config c) {
            super(c);
            combo.setName(c.getName() + c.getDimension());
            combo.addActionListener(this);
            component = combo;
        }

        @SuppressWarnings("unchecked")
        void show() {
            Object[] list = config.getList();
            if (list == null) {
                list = new Object[0];
            }
            if (!Arrays.equals(list, shownList)) {
                shownList = list;
                combo.setModel(new DefaultComboBoxModel(list));
            }
            combo.setSelectedItem(config.getDisplayValue());
        }

        public void actionPerformed(ActionEvent e) {
            Object item = combo.getSelectedItem();
            if (!refreshing && item != null && !item.equals(config.getDisplayValue())) {
                set(config, item);
            }
        }
    }

    /**
     * A text field, taken on Enter or when the user leaves it.
     */
    private abstract class FieldEditor extends Editor implements ActionListener {
        final JTextField field = new JTextField(20);
        private String shownText;

        FieldEditor(Config c) {
            super(c);
            field.setName(c.getName() + c.getDimension());
            field.addActionListener(this);
            field.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (!field.getText().equals(shownText)) {
                        take();
                    }
                }
            });
        }

        void show() {
            shownText = text();
            field.setText(shownText);
        }

        public void actionPerformed(ActionEvent e) {
            take();
        }

        void take() {
            if (!refreshing) {
                String text = field.getText();
                shownText = text;
                take(text);
            }
        }

        /**
         * @return the text that shows the value
         */
        abstract String text();

        abstract void take(String text);
    }

    private class TextEditor extends FieldEditor {

        TextEditor(Config c) {
            super(c);
            component = field;
            ConfigEditor ce = c.getActor().getFieldAnnotation(c.getName(), ConfigEditor.class);
            if (ce != null) {
                final EditorType type = ce.value();
                JButton choose = new JButton("...");
                choose.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        chooseDirectory(type);
                    }
                });
                JPanel p = new JPanel(new BorderLayout());
                p.add(field, BorderLayout.CENTER);
                p.add(choose, BorderLayout.EAST);
                component = p;
            }
        }

        private void chooseDirectory(EditorType type) {
            JFileChooser chooser = new JFileChooser(field.getText());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int answer;
            if (type == EditorType.DIRECTORY_SAVE) {
                answer = chooser.showSaveDialog(ConfigEditPanel.this);
            } else {
                answer = chooser.showOpenDialog(ConfigEditPanel.this);
            }
            if (answer == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                field.setText(f.getAbsolutePath());
                take();
            }
        }

        String text() {
            Object v = config.getDisplayValue();
            return v != null ? v.toString() : "";
        }

        void take(String text) {
            set(config, text);
        }
    }

    /**
     * A number, or a formula starting with "=", in a text field; a slider beside it when the
     * number has a range with at least one end.
     */
    private class NumberEditor extends FieldEditor {
        private final ActorConfigNumeric<?> numeric;
        private SliderPanel slider;

        @SuppressWarnings("rawtypes")
        NumberEditor(ActorConfigNumeric<?> c) {
            super(c);
            numeric = c;
            field.setColumns(8);
            component = field;
            if (c.hasRange()) {
                Actor.MinMax<?> range = c.getRange();
                if (range.min != null || range.max != null) {
                    if (c instanceof ActorConfigInt) {
                        slider = new IntSliderPanel(relay, (ActorConfigInt) c);
                    } else if (c instanceof ActorConfigFloat) {
                        slider = new FloatSliderPanel(relay, (ActorConfigFloat) c);
                    }
                }
            }
            if (slider != null) {
                JPanel p = new JPanel(new BorderLayout(4, 0));
                p.add(field, BorderLayout.WEST);
                p.add(slider, BorderLayout.CENTER);
                component = p;
            }
        }

        /**
         * @return the formula computing the value, or null
         */
        private ConfigExpression formula() {
            for (ConfigExpression ce : actorElement.getVariables()) {
                if (ce.getSupported() == numeric && !ce.isDeletePending()) {
                    return ce;
                }
            }
            return null;
        }

        @Override
        void show() {
            super.show();
            if (slider != null) {
                slider.refresh();
            }
        }

        String text() {
            ConfigExpression ce = formula();
            if (ce != null) {
                return "=" + ce.getFormula();
            }
            Object v = numeric.getValue();
            return v != null ? v.toString() : "";
        }

        void take(String text) {
            String t = text.trim();
            if (t.startsWith("=")) {
                relay.setResult(actorElement.setFormula(numeric, t));
                return;
            }
            ConfigExpression ce = formula();
            ResultStatus rs = set(numeric, t.length() == 0 ? null : t);
            if (ce != null && rs.isGood()) {
                // a number typed over a formula replaces it
                ce.setDeletePending(true);
            }
        }
    }
}
