/*
 * Builds a form for a tool location: a text field with a "..." button, read-only Major Version and
 * Minor Version values that start at "0", and an Apply button, arranged with GroupLayout. No
 * listeners are attached here. The getters expose the components so that the owner can wire up
 * behaviour and update the displayed values.
 */
package edu.tellavik.connjur.wb.gui.component;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ToolLocationPanel extends JPanel {
    
    private JTextField locField;
    private JButton applyButton;
    private JLabel majorLabel;
    private JLabel minorLabel;
    private JLabel majorCaption;
    private JLabel minorCaption;
    private JButton fileButton;
    private JLabel locLabel = new JLabel();
    
    public ToolLocationPanel() {
        locLabel.setText("Location");

        locField = new JTextField();
        // Sets the preferred width of the field to about 30 columns.
        locField.setColumns(30);
        
        fileButton = new JButton();
        fileButton.setText("...");
        
        majorCaption = new JLabel();
        majorCaption.setText("Major Version");
        
        majorLabel = new JLabel();
        // Placeholder value until the owner sets it through getMajorField.
        majorLabel.setText("0");
        
        minorCaption = new JLabel();
        minorCaption.setText("Minor Version");
        
        minorLabel = new JLabel();
        minorLabel.setText("0");
        
        applyButton = new JButton("Apply");
        
        GroupLayout glayout = new GroupLayout(this);
        setLayout(glayout);
        
        // Lets GroupLayout insert standard gaps between components and around the panel edges.
        glayout.setAutoCreateGaps(true);
        glayout.setAutoCreateContainerGaps(true);
        
        // Horizontally there are three columns, left to right: captions, values and buttons.
        GroupLayout.Group labelGroup = glayout.createParallelGroup();
        labelGroup.addComponent(locLabel).addComponent(majorCaption).addComponent(minorCaption);
        GroupLayout.Group fieldGroup = glayout.createParallelGroup();
        fieldGroup.addComponent(locField).addComponent(majorLabel).addComponent(minorLabel);
        GroupLayout.Group buttonGroup = glayout.createParallelGroup();
        buttonGroup.addComponent(fileButton).addComponent(applyButton);
        GroupLayout.Group hGroup = glayout.createSequentialGroup();
        hGroup.addGroup(labelGroup).addGroup(fieldGroup).addGroup(buttonGroup);
        glayout.setHorizontalGroup(hGroup);

        // Vertically each row centers its members: the location row holds the caption, field and
        // "..." button, followed by the major and minor rows.
        GroupLayout.Group locationGroup = glayout.createParallelGroup(GroupLayout.Alignment.CENTER);
        locationGroup.addComponent(locLabel).addComponent(locField).addComponent(fileButton);
        GroupLayout.Group majorGroup = glayout.createParallelGroup(GroupLayout.Alignment.CENTER);
        majorGroup.addComponent(majorCaption).addComponent(majorLabel);
        GroupLayout.Group minorGroup = glayout.createParallelGroup(GroupLayout.Alignment.CENTER);
        minorGroup.addComponent(minorCaption).addComponent(minorLabel);
        GroupLayout.SequentialGroup vGroup = glayout.createSequentialGroup();
        // Apply sits in its own last row, in the button column set by the horizontal group.
        vGroup.addGroup(locationGroup).addGroup(majorGroup).addGroup(minorGroup).addComponent(applyButton);
        glayout.setVerticalGroup(vGroup);             
    }
    
    public JTextField getLocField() {
        return locField;
    }
    
    public JButton getApplyButton() {
        return applyButton;
    }
    
    /**
     * Returns the label that shows the major version, not an editable field.
     */
    public JLabel getMajorField() {
        return majorLabel;
    }
    
    public JLabel getMinorField() {
        return minorLabel;
    }
    
    public JButton getFileButton() {
        return fileButton;
    }
}
