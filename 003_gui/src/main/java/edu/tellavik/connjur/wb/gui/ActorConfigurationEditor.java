package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorElement;
import edu.tellavik.connjur.wb.Checkpoint;
import edu.tellavik.connjur.wb.CheckpointData;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.NodeForActor;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.PortfolioEvent;
import edu.tellavik.connjur.wb.event.PortfolioListener;
import edu.tellavik.connjur.wb.gui.component.DualFidPanel;
import edu.tellavik.connjur.wb.gui.component.ExternalCommandPanel;
import edu.tellavik.connjur.wb.gui.component.FidOptionCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The dialog that configures an actor: an editor per setting (ConfigEditPanel), the command line
 * of the outside program the actor runs, and for an actor of a dataflow an optional view of the
 * FID going in and coming out. Each edit reaches the actor at once; a Checkpoint taken when the
 * dialog opens lets Cancel put the actor (and the data after it) back as it was, while OK and
 * Apply make the edits the new state.
 */
@SuppressWarnings("serial")
public class ActorConfigurationEditor extends JDialog implements ConfigEditPanel.ConfigEditClient {

    private static Logger lg = Logger.getLogger(ActorConfigurationEditor.class);

    private final Component locationComponent;
    private ActorElement actorElement;
    private Checkpoint checkpoint;
    private ConfigEditPanel editPanel;
    private ExternalCommandPanel commandPanel;
    private final JLabel resultLabel = new JLabel(" ");

    private NodeForPortfolio inputNode;
    private NodeForPortfolio outputNode;
    private FidOptionCombo fidCombo;
    private JPanel centerPanel;
    private DualFidPanel fidPanel;
    private JDialog fidWindow;

    /**
     * Follows the data coming out of the actor while the FID is shown.
     */
    private final PortfolioListener outputListener = new PortfolioListener() {
        public void portfolioChanged(PortfolioEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showFids();
                }
            });
        }
    };

    /**
     * @param owner the main window
     * @param locationComponent the dialog opens centred on it
     */
    public ActorConfigurationEditor(Frame owner, Component locationComponent) {
        super(owner, true);
        this.locationComponent = locationComponent;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    /**
     * Show the settings of an actor.
     *
     * @param ae the actor and its configuration
     * @param node the node of the actor in its dataflow, or null for an actor on its own such as
     *        a preferences actor
     */
    public void setActorElement(ActorElement ae, DataflowNode node) {
        actorElement = ae;
        Actor actor = ae.getActor();
        setTitle(actor.getDescription());
        if (node instanceof NodeForActor) {
            NodeForActor nfa = (NodeForActor) node;
            checkpoint = new CheckpointData(nfa);
            inputNode = nfa.getPredecessor(NodeForPortfolio.class);
            outputNode = nfa.getPortfolioNode();
        } else {
            checkpoint = new Checkpoint(ae);
        }

        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());

        editPanel = new ConfigEditPanel(this, ae);
        centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(new JScrollPane(editPanel), BorderLayout.CENTER);
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        if (node != null) {
            fidCombo = new FidOptionCombo();
            fidCombo.setEnabled(fid(inputNode) != null);
            fidCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    placeFids();
                }
            });
            JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
            top.add(fidCombo);
            getContentPane().add(top, BorderLayout.NORTH);
        }

        JPanel south = new JPanel();
        south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
        ExternalCommand ec = command();
        if (ec != null) {
            commandPanel = new ExternalCommandPanel(ec.getElements());
            commandPanel.setBorder(BorderFactory.createTitledBorder("Command"));
            south.add(commandPanel);
        }
        JPanel resultPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        resultPanel.add(resultLabel);
        south.add(resultPanel);
        south.add(buttons());
        getContentPane().add(south, BorderLayout.SOUTH);

        pack();
        // an actor with many settings scrolls rather than pushing the buttons off the screen
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (getHeight() > screen.height) {
            setSize(getWidth() + 20, screen.height);
        }
        setLocationRelativeTo(locationComponent);
    }

    private JPanel buttons() {
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
                close();
            }
        });
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.add(ok);
        p.add(apply);
        p.add(cancel);
        return p;
    }

    /**
     * @return the command line of the actor's outside program, or null if it has none or none
     * can be made yet (for example before there is data)
     */
    private ExternalCommand command() {
        Actor actor = actorElement.getActor();
        if (!(actor instanceof FlowActor)) {
            return null;
        }
        try {
            return ((FlowActor) actor).currentClientCommand(true);
        } catch (WorkflowBuilderProcessingException e) {
            lg.info("no command for " + actor.getDescription(), e);
            return null;
        }
    }

    /**
     * Show whether the last edit was taken; after a good one the command line follows the new
     * settings.
     */
    public void setResult(ResultStatus rs) {
        if (rs.isGood()) {
            resultLabel.setText(" ");
            if (commandPanel != null) {
                ExternalCommand ec = command();
                if (ec != null) {
                    commandPanel.set(ec.getElements());
                }
            }
        } else {
            resultLabel.setText("<html>" + GuiUtil.htmlFormat(rs.getMessage(), UserNotifier.Severity.WARN));
        }
    }

    /**
     * The edits so far become the state Cancel returns to; reading the settings also applies
     * those a preferences actor applies when read.
     */
    private void apply() {
        checkpoint.record();
    }

    /**
     * Put the actor back as it was at the last apply. An actor on its own is put back without
     * asking whether it was modified: asking reads the settings, which applies those of a
     * preferences actor.
     */
    private void cancel() {
        if (!(checkpoint instanceof CheckpointData) || checkpoint.isModified()) {
            checkpoint.rollback();
            actorElement.getActor().notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
        }
        close();
    }

    private void close() {
        editPanel.detach();
        removeFids();
        dispose();
    }

    //
    // FID view
    //

    /**
     * @return the FID of the node's current data, or null
     */
    private static SingleFid fid(NodeForPortfolio nfp) {
        if (nfp == null) {
            return null;
        }
        DataElement de = nfp.getPortfolio().outputs();
        return de != null ? de.getFirstFid() : null;
    }

    private void removeFids() {
        if (fidPanel != null) {
            centerPanel.remove(fidPanel);
            fidPanel = null;
        }
        if (fidWindow != null) {
            fidWindow.dispose();
            fidWindow = null;
        }
        if (outputNode != null) {
            outputNode.getPortfolio().removeListener(outputListener);
        }
    }

    /**
     * Put the FID view where the user chose.
     */
    private void placeFids() {
        removeFids();
        switch (fidCombo.getSelectedItem()) {
        case ABOVE:
            fidPanel = new DualFidPanel(DualFidPanel.Orientation.HORIZONTAL);
            centerPanel.add(fidPanel, BorderLayout.NORTH);
            break;
        case RIGHT:
            fidPanel = new DualFidPanel(DualFidPanel.Orientation.VERTICAL);
            centerPanel.add(fidPanel, BorderLayout.EAST);
            break;
        case SECOND_SCREEN:
            fidPanel = new DualFidPanel(DualFidPanel.Orientation.HORIZONTAL);
            fidWindow = new JDialog(this, getTitle() + ": FID in and out", false);
            fidWindow.getContentPane().add(fidPanel);
            fidWindow.pack();
            Rectangle screen = GuiUtil.findSecond().device.getDefaultConfiguration().getBounds();
            fidWindow.setLocation(screen.x + screen.width / 4, screen.y + screen.height / 4);
            fidWindow.setVisible(true);
            break;
        default:
            break;
        }
        if (fidPanel != null) {
            if (outputNode != null) {
                outputNode.getPortfolio().addListener(outputListener);
            }
            showFids();
        }
        pack();
    }

    private void showFids() {
        if (fidPanel != null) {
            fidPanel.getFirst().setFid(fid(inputNode), 1.0);
            fidPanel.getSecond().setFid(fid(outputNode), 1.0);
        }
    }
}
