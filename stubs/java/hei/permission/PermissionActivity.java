// Stands in for the hei.permission library's PermissionActivity (served by no registry): asks Android for runtime permissions and reports back.
package hei.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity {
    private static final int RC_PERM = 0x3ad;

    private CheckPermListener listener;
    private int rationaleResId;

    public interface CheckPermListener {
        /** Every permission asked for was held already. */
        void superPermission();

        /** The permissions (of those asked for) that the user granted. */
        void onPermissionsGranted(List perms);
    }

    /**
     * Calls listener.superPermission() at once when all perms are held; otherwise asks for them
     * and, on the answer, calls listener.onPermissionsGranted with the granted ones. When some are
     * refused, the text rationaleResId is shown with a way to the app's settings.
     */
    public void checkPermission(CheckPermListener listener, int rationaleResId, String... perms) {
        this.listener = listener;
        this.rationaleResId = rationaleResId;
        List<String> missing = new ArrayList<String>();
        for (String perm : perms) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.superPermission();
        } else {
            requestPermissions(perms, RC_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_PERM) return;
        List<String> granted = new ArrayList<String>();
        boolean refused = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else refused = true;
        }
        if (listener != null) listener.onPermissionsGranted(granted);
        if (refused && !isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleResId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
