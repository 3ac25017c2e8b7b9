/*
 * A themed Swing panel for browsing directories and choosing a file, which reports the choice to
 * registered listeners. The constructor reads the starting directory from settings and builds the
 * widgets, then applies palette colours. notifyPaletteChanged redraws the icons and calls update,
 * which refills the two-column table from the current directory: sorted folders first, then sorted
 * files. Every navigation path (roots dropdown, up, home, double-click on a folder) goes through
 * changeToDirectory, which resets the selection and the scroll position before refilling. Approve
 * builds a File from the current directory plus the filename field and hands it to each listener;
 * cancel calls doCancel on each.
 */
package ixsalin.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import ixsalin.Settings;
import ixsalin.Utils;

/**
 * Registered with Palette in the constructor, so any palette change recolours the widgets and
 * rebuilds the listing through notifyPaletteChanged.
 */
public class JDFileChooser extends JPanel implements PaletteChangeListener {

    /**
     * Notified in insertion order by doApprove and cancelButtonActionPerformed; a listener added
     * twice is called twice.
     */
    private Vector<JDFileChooserListener> listeners = new Vector();
    /**
     * Both icons are redrawn on every palette change; update puts the current objects into each
     * new row.
     */
    private Icon fileIcon;
    private Icon folderIcon;
    /**
     * Every name in the table is resolved against this directory, so it must change only through
     * changeToDirectory, which also refreshes the rows.
     */
    private File directory;
    /**
     * Null shows every entry. A non-null filter is applied to folders as well as files, so a
     * filter that rejects directories also hides them from navigation.
     */
    private FileFilter filter;
    private JButton approveButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JTextField filenameTextField;
    private JButton homeButton;
    private JLabel lookInLabel;
    private JLabel operationLabel;
    private JTextField pathTextField;
    private JComboBox rootsDropdown;
    private JScrollPane scrollPane;
    private JTable table;
    private JButton upButton;

    /**
     * init must run before initComponents and initTable, because initTable sizes column 0 from
     * folderIcon and initRootsDropdown selects the root of directory.
     */
    public JDFileChooser() {
        init();

        initComponents();

        filenameTextField.setUI(new BasicTextFieldUI());
        pathTextField.setUI(new BasicTextFieldUI());
        filenameTextField.setOpaque(true);
        pathTextField.setOpaque(true);
        filenameTextField.setBackground(Palette.background);
        pathTextField.setBackground(Palette.background);

        // initComponents gave these buttons placeholder text; it is cleared here because their
        // paintComponent draws only lines.
        upButton.setText("");
        upButton.setToolTipText("Parent directory/folder");
        homeButton.setText("");
        homeButton.setToolTipText("Home directory/folder");

        initRootsDropdown();
        initTable();

        doLayout();
        Palette.registerListener(this);

        // notifyPaletteChanged runs here and again through switchTo, and update follows, so the
        // table is rebuilt three times during construction; each rebuild starts by clearing all
        // rows.
        notifyPaletteChanged();

        switchTo();
        update();
    }

    /**
     * The picture is a fixed set of one-pixel lines, outline in the palette foreground and fill in
     * the highlight colour, over a background fill. translate(-1, -1) shifts every point up and
     * left by one pixel and is undone at the end.
     */
    private JButton createHomeButton() {
        return new JButton() {

            @Override
            public void paintComponent(Graphics g) {
                g.setColor(Palette.background);
                g.fillRect(0, 0, getWidth(), getHeight());
                Color outline = Palette.foreground;
                Color fill = Palette.highlight;
                g.translate(-1, -1);
                g.setColor(outline);
                g.drawLine(6, 7, 4, 9);
                g.drawLine(5, 9, 5, 17);
                g.setColor(fill);
                g.drawLine(7, 15, 7, 13);
                g.drawLine(7, 13, 9, 13);
                g.drawLine(9, 13, 9, 15);
                g.drawLine(8, 15, 8, 15);
                g.drawLine(7, 11, 9, 11);
                g.drawLine(7, 11, 7, 9);
                g.drawLine(7, 9, 9, 9);
                g.drawLine(9, 9, 9, 10);
                g.drawLine(11, 9, 11, 11);
                g.drawLine(11, 11, 13, 11);
                g.drawLine(13, 11, 13, 9);
                g.drawLine(11, 9, 12, 9);
                g.drawLine(15, 9, 15, 11);
                g.drawLine(15, 9, 17, 9);
                g.drawLine(17, 9, 17, 11);
                g.drawLine(16, 11, 16, 11);
                g.drawLine(15, 13, 15, 15);
                g.drawLine(15, 13, 17, 13);
                g.drawLine(17, 13, 17, 15);
                g.drawLine(15, 15, 16, 15);
                g.setColor(outline);
                g.drawLine(11, 13, 11, 17);
                g.drawLine(11, 13, 13, 13);
                g.drawLine(13, 13, 13, 17);
                g.drawLine(11, 17, 6, 17);
                g.drawLine(13, 17, 19, 17);
                g.drawLine(19, 17, 19, 9);
                g.drawLine(20, 9, 18, 7);
                g.drawLine(7, 7, 18, 7);
                g.setColor(fill);
                g.drawLine(16, 6, 16, 5);
                g.drawLine(17, 6, 17, 5);
                g.drawLine(8, 10, 8, 10);
                g.drawLine(16, 10, 17, 11);
                g.drawLine(16, 14, 16, 14);
                g.drawLine(8, 14, 8, 15);
                g.drawLine(12, 10, 12, 11);
                g.drawLine(12, 17, 12, 17);
                g.drawLine(15, 5, 15, 6);
                g.translate(1, 1);
            }

            // Only these size queries are fixed at 22 by 22; the fill in paintComponent uses
            // getWidth and getHeight, which follow the bounds the layout actually assigns.
            @Override
            public Dimension getSize() {
                return new Dimension(22, 22);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(22, 22);
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(22, 22);
            }
        };
    }

    /**
     * Painted like the home button, but shifted one pixel left only and drawn entirely in the
     * foreground colour.
     */
    private JButton createUpButton() {
        return new JButton() {

            @Override
            public void paintComponent(Graphics g) {
                g.setColor(Palette.background);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.translate(-1, 0);

                java.awt.Color outline = Palette.foreground;

                g.setColor(outline);
                g.drawLine(5, 6, 7, 4);
                g.drawLine(7, 4, 11, 4);
                g.drawLine(11, 4, 13, 6);
                g.drawLine(5, 6, 18, 6);
                g.drawLine(19, 7, 19, 16);
                g.drawLine(19, 16, 5, 16);
                g.drawLine(5, 16, 5, 7);

                g.drawLine(10, 8, 10, 13);
                g.drawLine(10, 13, 15, 13);
                g.drawLine(9, 9, 11, 9);
                g.drawLine(8, 10, 12, 10);

                g.translate(1, 0);
            }

            @Override
            public Dimension getSize() {
                return new Dimension(22, 22);
            }

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(22, 22);
            }

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(22, 22);
            }
        };
    }

    /**
     * Pixels left undrawn in the 18 by 18 ARGB image stay transparent, so the cell background
     * shows through. The colours are fixed when the image is drawn, which is why
     * notifyPaletteChanged recreates the icon.
     */
    private Icon createFolderIcon() {
        BufferedImage buf = new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buf.getGraphics();
        java.awt.Color outline = Palette.foreground;
        g.setColor(outline);
        g.drawLine(1, 4, 3, 2);
        g.drawLine(3, 2, 7, 2);
        g.drawLine(7, 2, 9, 4);
        g.drawLine(9, 4, 14, 4);
        g.drawLine(1, 4, 1, 13);
        g.drawLine(14, 4, 14, 13);
        g.drawLine(14, 13, 2, 13);
        g.drawLine(8, 4, 2, 4);
        return new ImageIcon(buf);
    }

    /**
     * The outline is drawn in the foreground colour and the inner lines in the highlight colour,
     * read from the palette at creation time.
     */
    private Icon createFileIcon() {
        BufferedImage buf = new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics g = buf.getGraphics();
        java.awt.Color outline = Palette.foreground;
        java.awt.Color highlight = Palette.highlight;
        g.setColor(outline);
        g.drawLine(3, 3, 3, 15);
        g.drawLine(4, 2, 12, 2);
        g.drawLine(13, 3, 13, 15);
        g.drawLine(4, 15, 12, 15);
        g.setColor(highlight);
        g.drawLine(5, 5, 11, 5);
        g.drawLine(5, 7, 11, 7);
        g.drawLine(5, 9, 11, 9);
        g.drawLine(5, 11, 11, 11);
        g.drawLine(5, 13, 6, 13);
        return new ImageIcon(buf);
    }

    /**
     * Reapplies palette colours and refreshes the listing from the current directory.
     */
    public void switchTo() {
        notifyPaletteChanged();
    }

    public void addListener(JDFileChooserListener listener) {
        listeners.add(listener);
    }

    /**
     * Clears any earlier filename and re-lists. The save and export variants do not re-list, and
     * the save variant keeps the field text so a name set with setSelectedFilename survives.
     */
    public void setTypeToOpen() {
        operationLabel.setText("Open:");
        approveButton.setText("Open");
        filenameTextField.setText("");
        update();
    }

    public void setTypeToSave() {
        operationLabel.setText("Save As:");
        approveButton.setText("Save");
    }

    public void setTypeToExport() {
        operationLabel.setText("Export As:");
        approveButton.setText("Export");
        filenameTextField.setText("");
    }

    /**
     * Re-lists immediately, so the new filter applies without navigating.
     */
    public void setFileFilter(FileFilter filter) {
        this.filter = filter;
        update();
    }

    public void setSelectedFilename(String name) {
        filenameTextField.setText(name);
    }

    /**
     * The stored directory is not checked. If it cannot be listed, update leaves the table empty
     * until the user navigates elsewhere.
     */
    private void init() {
        String dir = Settings.get("last.open.directory");
        if (dir == null) {
            dir = System.getProperty("user.home");
        }
        directory = new File(dir);
        folderIcon = createFolderIcon();
        fileIcon = createFileIcon();
    }

    /**
     * Clears the placeholder items from initComponents. Each root's absolute path serves as both
     * the combo item and the key of its system icon. The item listener is attached only after the
     * initial selection, so that selection does not trigger navigation.
     */
    private void initRootsDropdown() {
        rootsDropdown.removeAllItems();
        Map<Object, Icon> icons = new HashMap<Object, Icon>();
        for (File f : File.listRoots()) {
            String name = f.getAbsolutePath();
            icons.put(name, FileSystemView.getFileSystemView().getSystemIcon(f));
            rootsDropdown.addItem(name);
        }
        rootsDropdown.setRenderer(new IconListRenderer(icons));
        File selectedRoot = getUltimateParent(directory);
        rootsDropdown.setSelectedItem(selectedRoot.getAbsolutePath());

        rootsDropdown.addItemListener(new ItemListener() {

            // JComboBox sends item events for deselection as well as selection. Each one reads the
            // currently selected root and navigates there, so a single change may call
            // changeToDirectory twice with the same root.
            public void itemStateChanged(ItemEvent e) {
                String root = (String) rootsDropdown.getSelectedItem();
                changeToDirectory(new File(root));
            }
        });
    }

    /**
     * Walks getParentFile until it returns null. For example /home/user/docs gives /home/user,
     * then /home, then /. A relative File with no parent is returned unchanged.
     */
    private File getUltimateParent(File f) {
        while (true) {
            if (f.getParentFile() == null) {
                break;
            }
            f = f.getParentFile();
        }
        return f;
    }

    /**
     * The column classes choose JTable's default renderers: ImageIcon draws column 0 as an icon
     * and String draws column 1 as text.
     */
    private JTable createTable() {
        return new JTable() {

            @Override
            public Class getColumnClass(int column) {
                switch (column) {
                    case 0:
                        return ImageIcon.class;
                    case 1:
                        return String.class;
                    default:
                        return Object.class;
                }
            }
        };
    }

    private void initTable() {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // With the 18-pixel icon this gives 34. The 700 for the name column, together with
        // AUTO_RESIZE_LAST_COLUMN, lets that column take the remaining width.
        table.getColumnModel().getColumn(0).setPreferredWidth(Math.max(folderIcon.getIconWidth() + 16, 16));
        table.getColumnModel().getColumn(1).setPreferredWidth(700);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // This header renderer sets only the palette colours and never takes the value, so header
        // cells show no column text.
        DefaultTableCellRenderer r = new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(
                    JTable table,
                    Object value,
                    boolean isSelected,
                    boolean hasFocus, int row, int column) {
                setBackground(Palette.background);
                setForeground(Palette.foreground);
                return this;
            }
        };
        table.getTableHeader().setDefaultRenderer(r);
        table.setSelectionForeground(Palette.selectionText);
        table.setSelectionBackground(Palette.selectionBackground);
        table.getTableHeader().setReorderingAllowed(false);
        table.setFocusable(false);

        // The same listener is attached to both the row and the column selection models. The
        // source check drops column events, and the adjusting check waits for the final event.
        // Placeholder rows have a null name and are skipped. A single click on a file copies its
        // name into the filename field; folders are ignored until a double-click.
        ListSelectionListener listener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (e.getSource() != table.getSelectionModel()) {
                    return;
                }
                if (!table.getRowSelectionAllowed()) {
                    return;
                }
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int row = table.getSelectedRow();
                if (row == -1) {
                    return;
                }
                String name = (String) table.getValueAt(row, 1);
                if (name == null) {
                    return;
                }
                File next = new File(directory, name);
                if (!next.exists()) {
                    return;
                }
                if (!next.isDirectory()) {
                    filenameTextField.setText(next.getName());
                }
            }
        };
        table.getSelectionModel().addListSelectionListener(listener);

        // This runs after the first click of the pair has set the selection. A folder is entered;
        // a file is copied into the field and approved at once.
        table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int row = table.getSelectedRow();
                    if (row == -1) {
                        return;
                    }
                    String name = (String) table.getValueAt(row, 1);
                    if (name == null) {
                        return;
                    }
                    File next = new File(directory, name);
                    if (!next.exists()) {
                        return;
                    }
                    if (next.isDirectory()) {
                        changeToDirectory(next);
                        return;
                    } else {
                        filenameTextField.setText(next.getName());
                        doApprove();
                    }
                }
            }
        });
        table.getColumnModel().getSelectionModel().addListSelectionListener(listener);

        table.setIntercellSpacing(new Dimension(0, 2));
    }

    /**
     * Rows are cleared first. If listFiles returns null because the directory cannot be read or is
     * not a directory, the method returns early: the table stays empty and the path field keeps
     * its previous text.
     */
    private void update() {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        model.setRowCount(0);
        List<File> folders = new ArrayList<File>();
        List<File> files = new ArrayList<File>();
        File[] fileList = directory.listFiles();
        if (fileList == null) {
            return;
        }
        for (File f : fileList) {
            if (filter == null || filter.accept(f)) {
                if (f.isDirectory()) {
                    folders.add(f);
                } else {
                    files.add(f);
                }
            }
        }
        // File.compareTo orders by path name, case-sensitively on Unix and case-insensitively on
        // Windows. For example, b, A and a sort as A, a, b on Unix.
        Collections.sort(folders);
        Collections.sort(files);
        for (File f : folders) {
            Object[] row = new Object[2];
            row[0] = folderIcon;
            row[1] = f.getName();
            model.addRow(row);
        }
        for (File f : files) {
            Object[] row = new Object[2];
            row[0] = fileIcon;
            row[1] = f.getName();
            model.addRow(row);
        }
        model.fireTableDataChanged();
        pathTextField.setText(directory.getAbsolutePath());
    }

    /**
     * Standalone demo that shows the chooser in open mode in a 600 by 400 frame and exits when the
     * frame closes.
     */
    public static void main(String[] args) {
        GuiUtils.setNativeLookAndFeel();
        final JFrame f = new JFrame();
        JDFileChooser fc = new JDFileChooser();
        fc.setTypeToOpen();
        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(fc, BorderLayout.CENTER);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(600, 400);
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }

    /**
     * Must run after initComponents: it uses every widget and casts rootsDropdown, which
     * initComponents creates as a JDComboBox. New icons take effect because update at the end
     * re-adds every row with the new objects.
     */
    public void notifyPaletteChanged() {
        GuiUtils.setBGFG(this);
        GuiUtils.setBGFG(operationLabel);
        GuiUtils.setBGFG(lookInLabel);
        GuiUtils.setBGFG(pathTextField);
        GuiUtils.setBGFG(filenameTextField);
        GuiUtils.setBGFG(buttonPanel);
        folderIcon = createFolderIcon();
        fileIcon = createFileIcon();
        GuiUtils.setBGFG(table);

        scrollPane.setBorder(new LineBorder(Palette.lowlight));
        scrollPane.setViewportBorder(new LineBorder(Palette.lowlight));
        ((JDComboBox) rootsDropdown).notifyPaletteChanged();
        table.getTableHeader().setBackground(Palette.background);
        table.getTableHeader().setForeground(Palette.foreground);

        Border buttonBorder = new LineBorder(Palette.highlight, 1);
        upButton.setBorder(buttonBorder);
        homeButton.setBorder(buttonBorder);

        // The text fields and the scroll bar get fresh basic UIs on every palette change, after
        // their colours have been set.
        filenameTextField.setUI(new BasicTextFieldUI());
        pathTextField.setUI(new BasicTextFieldUI());

        scrollPane.getVerticalScrollBar().setUI(new BasicScrollBarUI());
        scrollPane.getVerticalScrollBar().setBorder(new LineBorder(Palette.lowlight));
        update();
    }

    /**
     * The parameter shadows the field. Null is ignored, but a missing directory or a plain file is
     * still accepted and simply gives an empty listing. The selection is cleared before the rows
     * are replaced so the old row index does not remain selected.
     */
    private void changeToDirectory(File directory) {
        if (directory == null) {
            return;
        }
        this.directory = directory;
        table.clearSelection();
        scrollPane.getVerticalScrollBar().setValue(0);
        update();
    }

    /**
     * The field text is used as it stands. The resulting File is neither checked for existence nor
     * for an empty name before it reaches the listeners.
     */
    private void doApprove() {
        File f = new File(directory, filenameTextField.getText());
        for (JDFileChooserListener listener : listeners) {
            listener.doApprove(f);
        }
    }

    /**
     * Creates the widgets with placeholder data: four null rows and four dummy combo items. update
     * and initRootsDropdown replace that data later. The layout stacks five sections taken by
     * index: filename row, look-in row, path field, table, and buttons.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        operationLabel = new JLabel();
        filenameTextField = new JTextField();
        rootsDropdown = new JDComboBox();
        scrollPane = new JScrollPane();
        table = createTable();
        buttonPanel = new JPanel();
        approveButton = new JDButton();
        cancelButton = new JDButton();
        upButton = createUpButton();
        homeButton = createHomeButton();
        lookInLabel = new JLabel();
        pathTextField = new JTextField();

        operationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        operationLabel.setText("Save As:");

        rootsDropdown.setModel(new DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        table.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                " ", "Name"
            }
        ) {
            // Neither column can be edited, so a double-click opens or approves an entry instead
            // of starting a cell edit.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);
        scrollPane.setViewportView(table);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        approveButton.setText("Save");
        approveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                approveButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        // The glue on both sides centres the two buttons, with a 50-pixel gap between them.
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(approveButton);
        buttonBox.add(Box.createHorizontalStrut(50));
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonPanel.add(buttonBox);

        upButton.setText("jButton1");
        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        homeButton.setText("jButton2");
        homeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                homeButtonActionPerformed(evt);
            }
        });

        lookInLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lookInLabel.setText("Look in:");

        // Read-only; update keeps it in step with the current directory.
        pathTextField.setEditable(false);

        setLayout(new BorderLayout());
        setOpaque(false);

        StaticUtils.fixSize(operationLabel, 80, 22);
        StaticUtils.fixSize(lookInLabel, 80, 22);
        StaticUtils.fixSize(filenameTextField, 260, 22);
        StaticUtils.fixSize(rootsDropdown, 210, 22);

        FlowBoxPanel mainPanel = new FlowBoxPanel(5, FlowBoxPanel.ALIGN_CENTER, 0, 0);

        mainPanel.get(0).add(operationLabel);
        mainPanel.get(0).add(Box.createHorizontalStrut(4));
        mainPanel.get(0).add(filenameTextField);

        mainPanel.get(1).add(lookInLabel);
        mainPanel.get(1).add(Box.createHorizontalStrut(4));
        mainPanel.get(1).add(rootsDropdown);
        mainPanel.get(1).add(Box.createHorizontalStrut(4));
        mainPanel.get(1).add(upButton);
        mainPanel.get(1).add(Box.createHorizontalStrut(2));
        mainPanel.get(1).add(homeButton);

        mainPanel.get(2).setLayout(new BorderLayout());
        mainPanel.get(2).add(BorderLayout.CENTER, pathTextField);

        mainPanel.get(3).setLayout(new BorderLayout());
        mainPanel.get(3).add(BorderLayout.CENTER, scrollPane);

        mainPanel.get(4).add(buttonPanel);

        mainPanel.insertVerticalStrut(20, 0);
        mainPanel.insertVerticalStrut(4, 2);
        mainPanel.insertVerticalStrut(16, 4);

        StaticUtils.fixSize(mainPanel.get(0), 400, 30);
        StaticUtils.fixSize(mainPanel.get(1), 400, 30);
        add(BorderLayout.CENTER, mainPanel);
    }

/**
 * The dropdown is moved to the root of the user's home directory before navigating there, since
 * its item listener navigates to the root it shows.
 */
private void homeButtonActionPerformed(ActionEvent evt) {
    File home = new File(System.getProperty("user.home"));
    rootsDropdown.setSelectedItem(getUltimateParent(home).getAbsolutePath());
    changeToDirectory(home);
}

/**
 * Does nothing at a filesystem root, whose parent is null.
 */
private void upButtonActionPerformed(ActionEvent evt) {
    if (directory.getParentFile() != null) {
        changeToDirectory(directory.getParentFile());
    }
}

/**
 * Only the listeners react; the chooser keeps its directory, filename and selection.
 */
private void cancelButtonActionPerformed(ActionEvent evt) {
    for (JDFileChooserListener listener : listeners) {
        listener.doCancel();
    }
}

private void approveButtonActionPerformed(ActionEvent evt) {
    doApprove();
}
}
