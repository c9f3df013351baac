/*
 * Hosts three tabs (messages, rides and grouped rides) and runs an image flow that turns a picked
 * or captured picture into a landscape or square JPEG stored in the local database.
 * onActivityResult is the hub: picture and file results lead to startCrop, which saves the bitmap
 * to the media store and launches the system crop action with PIC_CROP, and the crop result is
 * then scaled and compressed. The fields voucherId, imagePath, cropUri and sourceBitmap carry
 * state between these calls. A finished image replaces the contents of TbTempImagem and is
 * announced by a local broadcast, while portrait images and errors are reported through another
 * local broadcast or toasts.
 */
package br.com.midemex;

import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.view.Display;
import android.widget.TabHost;
import android.widget.Toast;

import br.com.midemex.data.DbConnector;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class Historico extends TabActivity {
    // parâmetros de tamanho de tela
    // se a altura da tela for menor que determinado tamanho, os ícones das tabs são reduzidos
    private static final int MIN_DISPLAY_HEIGHT = 500;
    private static final int ICON_SIZE = 10;

    /**
     * Set to this in onCreate and used as the Context in the image code; it is null before
     * onCreate runs.
     */
    public Historico activity;

    /**
     * Registered in onCreate for the Define_Path_Imagem action and unregistered in both
     * onBackPressed and onDestroy.
     */
    public com.facebook.internal.ScreenBroadcastReceiver receiver;

    /**
     * Keeps the screen bright while visible: acquired on every onResume and released in onPause if
     * held, so acquires and releases stay paired.
     */
    public PowerManager.WakeLock wl;

    /**
     * Created in onCreate when null; onBackPressed checks it before unbinding.
     */
    public HistoricoServiceConnection serviceConnection = null;
    public ConnectionServiceCall connectionService;

    /**
     * Part of the voucher_ and voucher1_ file names, so the crop output that startCrop names is
     * found again under the same name in the PIC_CROP branch.
     */
    public String voucherId;
    /**
     * Path of the source picture that the SELECT_PICTURE branch hands to startCrop; that branch
     * keeps the earlier value when neither of its API conditions matches.
     */
    public String imagePath;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int SELECT_PICTURE = 0;
    public static final int PICK_FROM_FILE = 1;
    public static final int PIC_CROP = 2;
    /**
     * File URI of the crop output; on API 29 and later the SELECT_PICTURE branch also reads the
     * picture from it, and it takes that path only when this is non-null.
     */
    public Uri cropUri;
    /**
     * Last bitmap handed to the crop action, kept as the final fallback when the cropped image
     * cannot be read.
     */
    public Bitmap sourceBitmap;

    /**
     * Abstrai a obtenção do bitmap a partir de uma imagem no dispositivo móbile.
     *
     * @param data contém os dados obtidos de uma consulta a imagem a partir de uma função de seleção de imagens do Android.
     * @return bitmap das imagens recebidas via "data"
     */
    public final Bitmap bitmapFromIntent(Intent data) {
        Uri selectedImage = data.getData();
        Bitmap imageBitmap = null;

        // Three sources are tried in order, each only if the previous gave no bitmap: the media
        // store for the data URI, the file at the URI path, then the "data" extra.
        if (selectedImage != null) {
            ContentResolver cr = activity.getContentResolver();
            cr.notifyChange(selectedImage, null);
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), 2000).show();
            }
        }

        try {
            if (imageBitmap == null) {
                // When the intent carries no URI, getPath throws here; the catch shows a toast
                // tagged 101 and the extra is tried next.
                imageBitmap = BitmapFactory.decodeFile(selectedImage.getPath());
            }
        } catch (Exception ex) {
            Toast.makeText(activity, "101: " + ex.getMessage(), 2000).show();
        }

        if (imageBitmap == null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                imageBitmap = (Bitmap) extra.get("data");

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
        }
        return imageBitmap;
    }

    /**
     * Sends user-facing text, such as the portrait-photo warning, as a local CORRIDA_MSG
     * broadcast; this activity does not display it itself.
     */
    public final void broadcastMessage(String dsMsg) {
        Intent iIntent = new Intent("br.com.midemex.CORRIDA_MSG");
        iIntent.putExtra("dsMsg", dsMsg);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .sendBroadcast(iIntent);
    }

    /**
     * Abstrai a função de recorte de uma imagem obtida a partir do dispositivo móbile.
     *
     * @param originalImage imagem já carregada, ou null para lê-la a partir de path.
     * @param path caminho do arquivo da imagem.
     */
    public final void startCrop(Bitmap originalImage, String path) {
        try {
            Bitmap imageBitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();

            // With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
            // outHeight, so the size is checked without loading pixels.
            options.inJustDecodeBounds = true;
            int imageHeight;
            int imageWidth;
            if (originalImage == null) {
                //decodifica apenas o bounds do arquivo
                imageBitmap = BitmapFactory.decodeFile(path, options);
                //define parâmetros do bitmap
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;
            } else {
                imageBitmap = originalImage;
                imageHeight = imageBitmap.getHeight();
                imageWidth = imageBitmap.getWidth();
            }
            // Only landscape or square images go on to the crop; a portrait image, e.g. 1200x1600,
            // sends the warning broadcast and no crop starts.
            if (imageWidth < imageHeight) {
                String texto = getResources().getString(R.string.tire_foto_horizontal);
                broadcastMessage(texto);
                return;
            } else if (imageWidth > imageHeight) {
                imageHeight = imageHeight * 800 / imageWidth;
                imageWidth = 800;
            } else {
                imageWidth = imageWidth * 800 / imageHeight;
                imageHeight = 800;
            }

            // For a file source imageBitmap is still null after the bounds-only pass, so the full
            // image is decoded now with the flag cleared.
            if (imageBitmap == null) {
                options.inJustDecodeBounds = false;
                imageBitmap = BitmapFactory.decodeFile(path, options);
            }

            // Kept so the PIC_CROP branch can fall back to it.
            sourceBitmap = imageBitmap;
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            Context context = activity;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The crop action is given a content URI, so the bitmap is inserted into the media
            // store and the returned URI string is parsed.
            String path1 = MediaStore.Images.Media.insertImage(context.getContentResolver(), imageBitmap, "Title", null);
            Uri contentUri = Uri.parse(path1);

            cropIntent.setDataAndType(contentUri, "image/*");
            // These extras go to whatever app handles the crop action; the result is read back
            // from the output file first and from the reply intent only as a fallback.
            cropIntent.putExtra("aspectX", 0);
            cropIntent.putExtra("aspectY", 0);
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("return-data", true);

            String voucher1 = "voucher1_" + voucherId + ".jpg";
            File destination = new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_PICTURES), voucher1);
            // Deleting an earlier file of the same name keeps an older crop for this voucherId
            // from being read back as the new result.
            destination.delete();
            cropUri = Uri.fromFile(destination);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            activity.startActivityForResult(cropIntent, PIC_CROP);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(this, "Your device doesn't support photo cropping!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The broadcast is built up front but sent only if a JPEG was produced; its requestCode
        // extra starts as CROP_IMAGE and is replaced by 3 before sending.
        Intent iIntent = new Intent("br.com.midemex.IMAGEM_BOLETO_HISTORICO");
        iIntent.putExtra("requestCode", CROP_IMAGE);
        iIntent.putExtra("resultCode", resultCode);
        byte[] byteArray = null;
        Bitmap imageBitmap = null;
        // SELECT_PICTURE only locates the source and hands it to startCrop; nothing is stored in
        // this branch.
        if (requestCode == SELECT_PICTURE) {
            //////////////////////////////////////////////////////////
            ///// ADAPTAÇÃO PARA TRATAR ANDROID 10 E SUPERIORES //////
            //////////////////////////////////////////////////////////
            if (Build.VERSION.SDK_INT >= 29 && cropUri != null) {
                // On API 29 and later the picture is read from cropUri: its file path is looked up
                // through the DATA column and its pixels are loaded through the media store.
                ContentResolver cr = getContentResolver();
                cr.notifyChange(cropUri, null);
                Uri selectedImage = cropUri;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    imagePath = picturePath;
                }

                try {
                    imageBitmap = MediaStore.Images.Media.getBitmap(cr, cropUri);
                } catch (IOException e) {
                    Toast.makeText(activity, e.getMessage(), 2000).show();
                }
            } else if (Build.VERSION.SDK_INT < 24) {
                // Below API 24 the picture is taken as voucher_<voucherId>.jpg in external
                // storage, and startCrop decodes it from that path.
                String voucher = "voucher_" + voucherId + ".jpg";
                File f = new File(Environment.getExternalStorageDirectory(), voucher);
                imagePath = f.getAbsolutePath();
            }

            //////////////////////////////////////////////////////////

            try {
                // If imageBitmap is still null, startCrop decodes imagePath instead.
                startCrop(imageBitmap, imagePath);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), 2000).show();
            }
        } else if (requestCode == PICK_FROM_FILE) {
            try {
                // A null intent makes this throw, and the outer catch then leaves byteArray null
                // so nothing is stored.
                Uri selectedImage = data.getData();

                //////////////////////////////////////////////////////////
                ///// ADAPTAÇÃO PARA TRATAR ANDROID 10 E SUPERIORES //////
                //////////////////////////////////////////////////////////
                if (Build.VERSION.SDK_INT >= 29) {
                    // On API 29 and later the chosen file skips the crop step: a landscape or
                    // square picture is compressed at quality 90 at full size, and a portrait one
                    // only sends the warning.
                    ContentResolver cr = getContentResolver();
                    cr.notifyChange(selectedImage, null);
                    try {
                        imageBitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
                        if (imageBitmap != null) {
                            int imageHeight = imageBitmap.getHeight();
                            int imageWidth = imageBitmap.getWidth();
                            if (imageWidth < imageHeight) {
                                String texto = getResources().getString(R.string.tire_foto_horizontal);
                                broadcastMessage(texto);
                            } else {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                byteArray = stream.toByteArray();
                            }
                        }
                    } catch (IOException e) {
                        Toast.makeText(activity, "188: " + e.getMessage(), 2000).show();
                    }
                } else {
                    // Without a data URI, the path comes from the tempPath extra.
                    if (selectedImage == null) {
                        String tempPath = data.getStringExtra("tempPath");
                        File f = new File(tempPath);
                        selectedImage = Uri.fromFile(f);
                    }

                    // This local shadows the field, so the field imagePath is left unchanged by
                    // this branch.
                    String imagePath = null;
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);

                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        imagePath = cursor.getString(columnIndex);
                    }

                    // When the DATA column gives no path, the URI's own path is used, e.g. for the
                    // file URI built from tempPath.
                    if (imagePath == null) {
                        imagePath = selectedImage.getPath();
                    }

                    // Passing null makes startCrop read the image from the path.
                    startCrop(null, imagePath);
                }
            } catch (Exception e) {
                byteArray = null;
            }
        } else if (requestCode == PIC_CROP && resultCode == RESULT_OK) {

            // Only a successful crop is processed here; a cancelled crop leaves byteArray null and
            // nothing is stored.
            try {
                String voucher1 = "voucher1_" + voucherId + ".jpg";
                File destino = new File(android.os.Environment.getExternalStoragePublicDirectory(
                        android.os.Environment.DIRECTORY_PICTURES), voucher1);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The crop is read back from the same voucher1_ file that startCrop set as its
                // output.
                imageBitmap = BitmapFactory.decodeFile(destino.getAbsolutePath(), options);
            } catch (Exception ex) {
                imageBitmap = null;
            }
            int imageHeight = 0;
            int imageWidth = 0;
            // Reading the size doubles as a null check: on failure the next source is tried, first
            // the reply intent through bitmapFromIntent, then the media store copy at cropUri.
            try {
                imageHeight = imageBitmap.getHeight();
                imageWidth = imageBitmap.getWidth();
            } catch (Exception ex) {
                try {
                    imageBitmap = bitmapFromIntent(data);
                    imageHeight = imageBitmap.getHeight();
                    imageWidth = imageBitmap.getWidth();
                } catch (Exception ex1) {
                    Toast.makeText(activity, "230: " + ex1.getMessage(), 2000).show();
                    try {
                        ContentResolver cr = activity.getContentResolver();
                        getContentResolver().notifyChange(cropUri, null);
                        imageBitmap = MediaStore.Images.Media.getBitmap(cr, cropUri);
                    } catch (Exception ex2) {
                        Toast.makeText(activity, "237: " + ex2.getMessage(), 2000).show();
                    }
                    imageWidth = 0;
                }
            }
            try {
                imageHeight = imageBitmap.getHeight();
                imageWidth = imageBitmap.getWidth();
            } catch (Exception ex) {
                Toast.makeText(activity, ex.getMessage(), 2000).show();
                // If every earlier source failed, the bitmap that was handed to the crop action is
                // used as it is.
                if (sourceBitmap != null) {
                    imageBitmap = sourceBitmap;
                }
            }

            try {
                imageHeight = imageBitmap.getHeight();
                imageWidth = imageBitmap.getWidth();
            } catch (Exception ex) {
                Toast.makeText(activity, ex.getMessage(), 2000).show();
            }
            try {
                int newWidth, newHeight;
                // The orientation is checked again on the cropped image, and a portrait one only
                // sends the warning.
                if (imageWidth < imageHeight) {
                    String texto = getResources().getString(R.string.tire_foto_horizontal);
                    broadcastMessage(texto);
                    return;
                }
                int bitmapWidth = imageBitmap.getWidth();
                int bitmapHeight = imageBitmap.getHeight();
                // The longer side is scaled to 800 px with integer division, so images are shrunk
                // or enlarged: 1600x1200 becomes 800x600, 400x300 becomes 800x600, 1000x333
                // becomes 800x266, and 1000x1000 becomes 800x800.
                if (bitmapWidth > bitmapHeight) {
                    newHeight = bitmapHeight * 800 / bitmapWidth;
                    newWidth = 800;
                } else {
                    newWidth = bitmapWidth * 800 / bitmapHeight;
                    newHeight = 800;
                }

                Bitmap decodedBitmap = Bitmap.createScaledBitmap(imageBitmap, newWidth, newHeight, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                byteArray = stream.toByteArray();
            } catch (Exception e) {
                // Any failure while scaling or compressing is sent as its message through the same
                // CORRIDA_MSG broadcast.
                broadcastMessage(e.getMessage());
            }
        }


        // Each stored result first clears the whole TbTempImagem table, so it ends with at most
        // one image, in column bbBoleto.
        if (byteArray != null) {
            SQLiteDatabase db = DbConnector.getHelper(activity).getReadableDatabase();
            String table = "TbTempImagem";
            db.delete(table, null, null);

            ContentValues values = new ContentValues();
            values.put("bbBoleto", byteArray);
            db.insert(table, null, values);

            values.clear();

            // Receivers always see requestCode 3, not the CROP_IMAGE value set at the start.
            iIntent.putExtra("requestCode", 3);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(iIntent);
        }
    }

    @Override
    public final void onBackPressed() {
        // serviceConnection is created in onCreate, so this block runs on any back press after it.
        if (this.serviceConnection != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(null);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(receiver);
            try {
                activity.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // o serviço não estava vinculado
            }
        }
        super.onBackPressed();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_historico);

        activity = this;

        Intent iIntent = new Intent(this, MideMexConnectionService.class);
        if (serviceConnection == null) {
            serviceConnection = new HistoricoServiceConnection(this);
        }

        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app through that manager reach it.
        receiver = new com.facebook.internal.ScreenBroadcastReceiver(1, this);
        IntentFilter filter = new IntentFilter();

        filter.setPriority(5);
        filter.addAction("br.com.midemex.Define_Path_Imagem");

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        Resources res = this.getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "td:DoNotDimScreen");

        // set the size of icons
        int iconSize = ICON_SIZE;

        Intent intent;
        TabHost.TabSpec spec;

        intent = (new Intent()).setClass(this, HistoricoMensagem.class);
        // Icons keep their own size on displays at least 500 px tall, while shorter displays bound
        // them to 10x10, e.g. a 480 px tall display gives 10x10 icons.
        Display display = getWindowManager().getDefaultDisplay();
        display.getWidth();
        int tHeight = display.getHeight();
        if (tHeight >= MIN_DISPLAY_HEIGHT) {
            iconSize = 0;
        }

        Drawable iconMsg = res.getDrawable(R.drawable.prioridadecaractere);
        if (iconSize != 0) {
            iconMsg.setBounds(0, 0, iconSize, iconSize);
        }
        // Each tab starts its own activity as content, identified by the tags mensagem, corridas
        // and corridasAgrupadas.
        spec = tabHost.newTabSpec("mensagem").setIndicator(getResources().getString(R.string.aba_mensagens_tabhost), iconMsg).setContent(intent);
        tabHost.addTab(spec);

        intent = (new Intent()).setClass(this, HistoricoChamado.class);
        Drawable iconChamado = res.getDrawable(R.drawable.preferencias);
        if (iconSize != 0) {
            iconChamado.setBounds(0, 0, iconSize, iconSize);
        }
        spec = tabHost.newTabSpec("corridas").setIndicator(getResources().getString(R.string.aba_corridas), iconChamado).setContent(intent);
        tabHost.addTab(spec);

        intent = (new Intent()).setClass(this, HistoricoChamadoAgrupado.class);
        Drawable iconChamadoAgrupado = res.getDrawable(R.drawable.configurar);
        if (iconSize != 0) {
            iconChamadoAgrupado.setBounds(0, 0, iconSize, iconSize);
        }
        spec = tabHost.newTabSpec("corridasAgrupadas").setIndicator(getResources().getString(R.string.aba_corridas_agrupadas), iconChamadoAgrupado).setContent(intent);

        tabHost.addTab(spec);
        // The messages tab, added first, opens selected.
        tabHost.setCurrentTab(0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // isHeld guards release, which throws if called on a lock that is not held.
        if (wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Acquired without a timeout, so it stays held until onPause releases it.
        wl.acquire();

    }

    @Override
    public final void onDestroy() {
        // The receiver is unregistered here as well, covering exits that do not go through
        // onBackPressed.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Same value as PICK_FROM_FILE; it is only the initial requestCode extra of the image
     * broadcast.
     */
    public static final int CROP_IMAGE = 1;
}
