/*
 * Asks twice for a new password and, when both entries match, stores it for the logged-in user
 * through updatePassword. The static updatePassword picks the store by user_seq: the admin's
 * password goes as MD5 to the adminPwd setting, and any other user's goes to Member.updatePassword
 * for that user's member. The dialog closes only after a successful change.
 */
package system;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import member.Member;

import ui.DataDialog;
import ui.TableLayout;

import util.Tools;
import util.Validation;
import util.WinUtil;

/**
 * 更改密碼: the logged-in user sets a new login password. The admin's password is the adminPwd
 * setting; a member user's is the member's password. Both are kept as MD5, as User.login compares.
 */
public class PasswordInfoDialog extends DataDialog {
    private JPasswordField gPasswordTF, gConfirmTF;
    private JButton gSaveB, gCancelB;

    public PasswordInfoDialog(JFrame frame) {
        super(frame, Lang.set("更改密碼"), false);
        setLayout();
        setEventHandler();
        setVisible(true);
    }

    public void setLayout() {
        TableLayout t = new TableLayout(this, 280, 170, 20, 20);
        t.addTable(new int[]{80, 0}, new int[]{30, 30});
        gPasswordTF = new JPasswordField();
        gConfirmTF = new JPasswordField();
        t.addCell(new JLabel(Lang.set("新密碼")), 0, 0, t.COL_SIZE_FIXED, 0);
        t.addCell(gPasswordTF, 1, 0, 20, 0, 120, -1);
        t.addCell(new JLabel(Lang.set("確認密碼")), 0, 1, t.COL_SIZE_FIXED, 0);
        t.addCell(gConfirmTF, 1, 1, 20, 0, 120, -1);
        t.addYSpace(10);
        t.addTable(new int[]{100, 20, 80}, new int[]{20});
        gSaveB = new JButton(Lang.set("儲存"));
        gCancelB = new JButton(Lang.set("取消"));
        t.addCell(gSaveB, 0, 0, t.COL_SIZE_FIXED, 10);
        t.addCell(gCancelB, 2, 0, t.COL_SIZE_REMAIN, 10);
    }

    public void setEventHandler() {
        gSaveB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSave(evt);
            }
        });
        gCancelB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancel(evt);
            }
        });
    }

    public void onSave(ActionEvent evt) {
        // The empty check runs first, so an empty password gets the required-field message instead
        // of a mismatch message.
        String password = new String(gPasswordTF.getPassword());
        Validation validation = new Validation();
        validation.add(password, Lang.set("新密碼"), "R");
        if (!validation.isValid()) return;
        // Both entries must match exactly; on a mismatch the dialog stays open for another try.
        if (!password.equals(new String(gConfirmTF.getPassword()))) {
            WinUtil.showMessage(this, Lang.set("確認密碼與新密碼不相同"));
            return;
        }
        // The password is always changed for the user of the current session, never a chosen one.
        updatePassword(UserSession.getLoginUserSeq(), password);
        WinUtil.showMessage(this, Lang.set("密碼已更改"));
        dispose();
    }

    public void onCancel(ActionEvent evt) {
        dispose();
    }

    public static void updatePassword(int user_seq, String password) {
        // The admin has no member record, so its password is hashed here and kept in the settings;
        // other users are mapped to their member_seq through User.
        if (user_seq == User.ADMIN_USER_SEQ)
            Config.setS(Config.adminPwd, Tools.md5(password));
        else
            Member.updatePassword(new User(user_seq).getMember_seq(), password, null);
    }
}
