package com.zenvevia.callsmsbackup;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.zenvevia.callsmsbackup.activity.MainActivity;
import com.zenvevia.callsmsbackup.helper.BackupUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import devicestub.PhoneProvider;

/**
 * The start (README: mvn test -Dtest=Launcher): starts the app as a phone would, under Robolectric,
 * and writes a PNG of its home screen. Kept out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The host's part: the providers a phone has when the app starts, its disk, the user's grants.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zenvevia.callsmsbackup.androidx-startup");
        Robolectric.setupContentProvider(PhoneProvider.class, PhoneProvider.AUTHORITIES);
        File disk = Environment.getExternalStorageDirectory();
        int freeBlocks = (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(disk, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), freeBlocks, freeBlocks);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BackupUtil.allPermissions);

        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png.getAbsolutePath());
    }
}
