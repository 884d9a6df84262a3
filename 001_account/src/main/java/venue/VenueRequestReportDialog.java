/*
 * Dialog that asks for a usage date range and a venue, then exports the venue request report. The
 * constructor builds the controls before it attaches listeners and shows the dialog, because the
 * listeners refer to the buttons made in the layout step. Export checks both dates, then builds
 * the report while a waiting dialog is open, and closes the waiting dialog afterwards.
 */
package venue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import ui.ComboBoxNV;
import ui.DataDialog;
import ui.DateTextField;
import ui.TableLayout;

import util.Validation;
import util.WinUtil;

public class VenueRequestReportDialog extends DataDialog
{
  DateTextField start_dateDT;
  DateTextField end_dateDT;
  ComboBoxNV venueNV;
  JButton exportB;
  JButton cancelB;
  
  public VenueRequestReportDialog(JFrame f)
  {
    super(f, "場地申請報表", false);
    setEditLayout();
    setEventHandler();
    setVisible(true);
  }
  
  void setEditLayout()
  {
	start_dateDT = new DateTextField();
	end_dateDT = new DateTextField();
	// Starts at -1, which the report header shows as all venues.
	venueNV = new ComboBoxNV(Venue.getVenueNames(), "name", "venue_seq", -1);
	exportB = new JButton("匯出");
	cancelB = new JButton("取消");
	
    TableLayout t = new TableLayout(this, 330, 165, 5, 10);
    t.addTable(new int[]{80, 0}, new int[]{30, 30});
    t.addCell(new JLabel("使用日期"), 0, 0, 1, 0);
    t.addCell(start_dateDT, 1, 0, 20, 0);
    t.addCell(new JLabel("至"), 1, 0, 110, 0);
    t.addCell(end_dateDT, 1, 0, 130, 0);
    t.addCell(new JLabel("場地"), 0, 1, 1, 0);
    t.addCell(venueNV, 1, 1, 20, 0, 115, -1);
    
    t.addYSpace(20);
    t.addTable(new int[]{0, 15, 80, 10}, new int[]{30});
    t.addCell(exportB, 0, 0, 1, 0, 80, -1);
    t.addCell(cancelB, 2, 0, -1, 0, 80, -1);
  }
  
  public void setEventHandler()
  {
    exportB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onExport(evt);
      }
    });
    cancelB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        onCancel(evt);
      }
    });
  }
  
  public void onExport(ActionEvent evt)
  {
    Validation validation = new Validation();
    validation.add(start_dateDT.getInput(), "使用日期(開始)", "R,D");
    validation.add(end_dateDT.getInput(), "使用日期(結束)", "R,D");
    // If either date fails validation, the method returns here and the dialog stays open for
    // correction.
    if (!validation.isValid()) return;

    DataDialog wait_dialog = WinUtil.getWaitingDialog(this, "報表處理中, 請等候...");
    // The report is built inside the button handler, so it runs on the Swing event thread. The
    // waiting dialog stays open until the constructor returns.
    new VenueRequestReport(start_dateDT.getDate(), end_dateDT.getDate(),venueNV.getSelectedIntValue());
    
    wait_dialog.dispose();
  }
  
  public void onCancel(ActionEvent evt)
  {
    // Closes the dialog without exporting anything.
    dispose();
  }
  
}
