/*
 * Shows three tabbed lists (messages, call history, grouped calls) in a ViewPager and turns picked
 * or captured images into a landscape JPEG stored in TbTempImagem. Image results arrive in
 * onActivityResult: request 0 reads the image at photoUri and request 1 reads the picked image.
 * Both go through startCrop, which saves the image to MediaStore and opens the system crop screen
 * as request 2; on Q and later, request 1 skips cropping. Request 2 reads the crop output, scales
 * it and stores it. photoUri, imagePath and lastBitmap carry state from startCrop to the later
 * result, and portrait images are refused by broadcasting voucher_landscape_msg.
 */
package br.com.midemex;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui2.ScreenPagerAdapter;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.calls.ChamadoListFragment;
import app.calls.ChamadoTabFragment;
import app.calls.MensagemListFragment;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class HistoricoActivity extends AppCompatActivity {
    /**
     * Partial wake lock with a ten-minute timeout; it stays null if creating it failed, which
     * onPause and onResume check for.
     */
    public PowerManager.WakeLock wakeLock;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ScreenPagerAdapter pagerAdapter;

    /**
     * File path handed to startCrop for request 0, set from the MediaStore DATA column on Q and
     * later, or to a fixed external-storage file below N.
     */
    public String imagePath;
    /**
     * Uri of the crop output file set by startCrop; request 2 falls back to reading it, and
     * request 0 on Q and later queries it.
     */
    public Uri photoUri;
    /**
     * Full uncropped bitmap saved by startCrop, used by request 2 when no cropped bitmap could be
     * read.
     */
    public Bitmap lastBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico);
        // Keeps the screen on while this window is visible; the wake lock below only keeps the CPU
        // running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferencesHelper tdPreference = new SharedPreferencesHelper(preferences);

        // Find the tab layout that shows the tabs
        tabLayout = findViewById(R.id.tab_layout);
        // Find the view pager
        viewPager = findViewById(R.id.viewPager);
        // Set the adapter onto the view pager
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Builds tabs from the adapter's page titles and follows later adapter changes.
        tabLayout.setupWithViewPager(viewPager);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        try {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "td:DoNotDimScreen");
            // The timeout frees the lock after ten minutes even if onPause is never reached.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        } catch (Exception e) {
            Log.e("HistoricoAct", e.getMessage());
        }

        // All three fragments get the same empty Bundle as arguments.
        Bundle args = new Bundle();
        Fragment fMessageList = new MensagemListFragment();
        fMessageList.setArguments(args);
        pagerAdapter.addFragment(fMessageList, getResources().getString(R.string.aba_mensagem));

        Fragment fCallList = new ChamadoListFragment();
        fCallList.setArguments(args);
        pagerAdapter.addFragment(fCallList, getResources().getString(R.string.aba_historico));

        Fragment fCallTabList = new ChamadoTabFragment();
        fCallTabList.setArguments(args);
        pagerAdapter.addFragment(fCallTabList, getResources().getString(R.string.aba_multirotas));

        // Tabs are rebuilt from the adapter here, so getTabAt(0..2) below finds the three tabs;
        // icon order must match the addFragment order.
        pagerAdapter.notifyDataSetChanged();
        // Set the icon of each tab
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.ic_chat));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.ic_event));
        tabLayout.getTabAt(2).setIcon(getResources().getDrawable(R.drawable.ic_call_group));
    }

    @Override
    public void onPause() {
        super.onPause();
        // WakeLock.release throws when the lock is not held, hence the isHeld check.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reacquires with a fresh ten-minute timeout after onPause released it.
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Stays null unless a branch below produces a landscape JPEG; only then is anything stored
        // or broadcast.
        byte[] byteArray = null;
        Intent it = new Intent("br.com.midemex.IMAGEM_BOLETO_HISTORICO");
        // This requestCode is replaced by 3 just before sending; resultCode is forwarded
        // unchanged.
        it.putExtra("requestCode", 1);
        it.putExtra("resultCode", resultCode);

        if (requestCode == 0) {
            Bitmap bitmap = null;
            // Resolves photoUri to a file path through the MediaStore DATA column and also decodes
            // it directly, so startCrop receives a bitmap and skips its own file decode.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver cr = getContentResolver();
                getContentResolver().notifyChange(photoUri, null);
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String picturePath = cursor.getString(column_index_data);
                cursor.close();
                imagePath = picturePath;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(cr, photoUri);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imagePath = new File(Environment.getExternalStorageDirectory(), "voucher_null.jpg").getAbsolutePath();
            }

            try {
                startCrop(bitmap, imagePath);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1) { // Imagem selecionada
            try {
                Uri selectedImage = intent.getData();
                // On Q and later the picked image is neither cropped nor resized: a landscape or
                // square image, e.g. 1200x900, is compressed at quality 90 straight into
                // byteArray, while 900x1200 only triggers the landscape message.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver cr = getContentResolver();
                    getContentResolver().notifyChange(selectedImage, null);
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
                        if(bitmap != null) {
                            int altura = bitmap.getHeight();
                            int largura = bitmap.getWidth();

                            if (largura >= altura) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                                byteArray = bos.toByteArray();
                            } else {
                                broadcastMessage(getResources().getString(R.string.voucher_landscape_msg));
                            }
                        }
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "196: "+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without a data uri, the file named by the tempPath extra is used instead.
                    if (selectedImage == null) {
                        String imagePathExtra = intent.getStringExtra("tempPath");
                        File file = new File(imagePathExtra);
                        selectedImage = Uri.fromFile(file);
                    }

                    String picturePath = null;
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // The DATA column path is preferred; if the query yields no path, the uri's
                    // own path is used.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        picturePath = cursor.getString(columnIndex);
                    }

                    if(picturePath != null) startCrop(null, picturePath);
                    else startCrop(null, selectedImage.getPath());
                }
            } catch (Exception e) {
                // falhas ao ler a imagem selecionada são exibidas
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.erro_ao_ler_arquivo), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) { // Cropper
            // If every source below fails, lastBitmap included, the sizes stay 0, the 0 >= 0 test
            // passes, and the exception thrown by bitmap.getWidth() is broadcast as the message.
            Bitmap resized = null;
            Bitmap bitmap = null;
            int largura = 0, altura = 0;

            try {
                // First choice is the crop output file named by startCrop; a missing file makes
                // decodeFile return null, and the resulting exception moves on to the intent.
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "voucher1_null.jpg");
                BitmapFactory.Options bmo = new BitmapFactory.Options();
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bmo);
                altura = bitmap.getHeight();
                largura = bitmap.getWidth();
            } catch (Exception e0) {
                try {
                    bitmap = getBitmapFromIntent(intent);
                    altura = bitmap.getHeight();
                    largura = bitmap.getWidth();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    // Last resort is photoUri, which startCrop points at that same output file.
                    try {
                        ContentResolver cr = getContentResolver();
                        getContentResolver().notifyChange(photoUri, null);
                        bitmap = MediaStore.Images.Media.getBitmap(cr, photoUri);
                    } catch (Exception e2) {
                        Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // A null bitmap here falls back to lastBitmap, the uncropped image startCrop kept.
            try {
                altura = bitmap.getHeight();
                largura = bitmap.getWidth();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                if (lastBitmap != null) {
                    bitmap = lastBitmap;
                }
            }

            try {
                altura = bitmap.getHeight();
                largura = bitmap.getWidth();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            try {
                if (largura >= altura) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int max = 800;
                    int newWidth = max;
                    int newHeight = max;

                    // The longest side becomes 800, keeping the ratio with integer division:
                    // 1600x1200 gives 800x600 and 1000x333 gives 800x266. Smaller images are
                    // scaled up, so 400x300 becomes 800x600.
                    if (width > height) {
                        newWidth = max;
                        newHeight = (newWidth * height) / width;
                    } else if (width < height) {
                        newHeight = max;
                        newWidth = (newHeight * width) / height;
                    } else {
                        newWidth = newHeight = max;
                    }

                    // filter false uses nearest-neighbour sampling.
                    resized = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resized.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byteArray = baos.toByteArray();
                } else {
                    broadcastMessage(getResources().getString(R.string.voucher_landscape_msg));
                }
            } catch (Exception e) {
                broadcastMessage(e.getMessage());
            }
        }

        if (byteArray != null) {
            // Deleting before the insert leaves exactly one row in TbTempImagem, the newest image,
            // in column bbBoleto.
            SQLiteDatabase database = DbConnector.getHelper(getApplicationContext()).getReadableDatabase();
            database.delete("TbTempImagem", null, null);

            ContentValues registro = new ContentValues();
            registro.put("bbBoleto", byteArray);
            database.insert("TbTempImagem", null, registro);
            registro.clear();

            // requestCode 3 in the IMAGEM_BOLETO_HISTORICO broadcast marks that a new image has
            // been stored in TbTempImagem.
            it.putExtra("requestCode", 3);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        }
    }

    /**
     * Tries three sources in turn, each only if the previous one gave no bitmap: the data uri
     * through the content resolver, a file decode of the uri path, and a bitmap in the data extra.
     * Failures are toasted, and null is returned when all three fail. A null data uri makes the
     * file decode throw, which is caught, so the extra is still tried.
     */
    public Bitmap getBitmapFromIntent (Intent intent) {
        Bitmap bitmap = null;
        Uri selectedImage = intent.getData();
        if(selectedImage != null) {
            ContentResolver cr = getApplicationContext().getContentResolver();
            getApplicationContext().getContentResolver().notifyChange(selectedImage, null);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeFile(selectedImage.getPath());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        if (bitmap == null) {
            Bundle extras = intent.getExtras();
            if(extras != null) {
                bitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }
        }

        return bitmap;
    }

    /**
     * Sends msg as the dsMsg extra of a local CORRIDA_MSG broadcast; image orientation errors in
     * this activity are reported this way rather than by toast.
     */
    public void broadcastMessage(String msg) {
        Intent it = new Intent("br.com.midemex.CORRIDA_MSG");
        it.putExtra("dsMsg", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
    }

    /**
     * Gets the image size and refuses portrait images. It then saves the full bitmap to MediaStore
     * and opens the system crop screen on it, whose result returns to onActivityResult as request
     * 2. Only ActivityNotFoundException is caught here; other errors reach the caller, whose try
     * blocks show them.
     */
    public void startCrop(Bitmap bm, String path) {
        try {
            int img_max = 800;
            int w, h;
            Bitmap resized;
            BitmapFactory.Options bmo = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // returns null, so bm stays null and is decoded in full further down.
            bmo.inJustDecodeBounds = true;

            if (bm == null) {
                bm = BitmapFactory.decodeFile(path, bmo);
                h = bmo.outHeight;
                w = bmo.outWidth;
            } else {
                h = bm.getHeight();
                w = bm.getWidth();
            }

            // Portrait is refused and square passes: 900x1200 stops here while 1200x1200
            // continues.
            if (w < h) {
                broadcastMessage(getResources().getString(R.string.voucher_landscape_msg));
                return;
            }

            if (w > h) {
                h = h * img_max / w;
                w = img_max;
            } else {
                w = w * img_max / h;
                h = img_max;
            }

            if (bm == null) {
                bmo.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(path, bmo);
            }

            // Kept as the fallback that request 2 uses when the crop result cannot be read.
            lastBitmap = bm;

            Context context = getApplicationContext();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            resized = bm;
            // Saving into MediaStore gives a content uri that the crop activity can open.
            String path1 = MediaStore.Images.Media.insertImage(context.getContentResolver(), resized, "Title", null);
            Uri uri = Uri.parse(path1);

            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);
            intent.putExtra("crop", true);
            intent.putExtra("return-data", true);
            // Any old output file is deleted first, since request 2 reads this file before any
            // other source and would otherwise pick up a previous crop.
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "voucher1_null.jpg");
            f.delete();
            photoUri = Uri.fromFile(f);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Your device doesn't support photo cropping!", Toast.LENGTH_SHORT).show();
        }
    }
}
