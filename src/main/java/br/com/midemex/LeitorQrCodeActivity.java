/*
 * Camera preview screen for reading QR codes; it first makes sure the needed permissions are
 * granted and then starts the camera. onCreate checks each permission and either calls startCamera
 * at once or requests the whole set with code 505. After that request, onRequestPermissionsResult
 * starts the camera or finishes the screen with result 8002. startCamera obtains a camera-provider
 * future shared through CameraProviderState, chains further asynchronous steps onto it, and has
 * the final result handled by a TaskRunnable on the main thread.
 */
package br.com.midemex;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import app.callbacks.CallbackAdapter;
import app.callbacks.ConfigHolder;
import camerax.CameraInitializer;
import app.device.ThreadPools;
import executors.TaskExecutor;
import futures.FutureCallbackRunnable;
import futures.FutureWrapper;
import insets.InsetsListener;
import app.login.ViewClickListener;
import provider.CameraProviderState;
import app.tracking.TaskRunnable;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class LeitorQrCodeActivity extends AppCompatActivity {
   public static final int defaultState = 0;
   public final LeitorQrCodeActivity self = this;
   public final LeitorQrCodeActivity lifecycleOwner = this;
   public PreviewView previewView;
   public LifecycleCamera camera;
   public ImageButton closeButton;
   public String[] permissions;
   public boolean permissionsGranted = false;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_leitor_qrcode);
      this.previewView = this.findViewById(R.id.previewView);
      this.closeButton = this.findViewById(R.id.closeButton);
      this.closeButton.setOnClickListener(new ViewClickListener(3, this));
      ArrayList permList = new ArrayList();
      permList.add("android.permission.CAMERA");
      // Write access to external storage is added only on API 28 and lower, so on API 30 the list
      // holds just CAMERA.
      if (Build.VERSION.SDK_INT <= 28) {
         permList.add("android.permission.WRITE_EXTERNAL_STORAGE");
      }

      this.permissions = (String[])permList.toArray(new String[0]);
      String[] requested = this.permissions;
      int count = requested.length;
      int index = 0;

      boolean granted;
      while(true) {
         if (index < count) {
            String permission = requested[index];
            int status = ContextCompat.checkSelfPermission(this.getBaseContext(), permission);
            // Status 0 is PackageManager.PERMISSION_GRANTED; the loop stops at the first
            // permission not granted and then requests the complete list, not only the missing
            // one.
            if (status == 0) {
               ++index;
               continue;
            }

            ActivityCompat.requestPermissions(this, this.permissions, 505);
            granted = false;
            break;
         }

         granted = true;
         break;
      }

      // When a request was made, starting the camera is deferred to onRequestPermissionsResult.
      if (granted) {
         this.startCamera();
      }

      Executors.newSingleThreadExecutor();
   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 505) {
         // Only the first result, the CAMERA entry, is checked; an empty array, which Android
         // delivers when the request is interrupted, counts as denial.
         if (grantResults.length > 0 && grantResults[0] == 0) {
            this.startCamera();
         } else {
            Toast.makeText(this, this.getResources().getString(R.string.permiss_o), Toast.LENGTH_LONG).show();
            this.setResult(8002);
            this.finish();
         }
      }

   }

   public final void startCamera() {
      CameraProviderState state = androidx.camera.lifecycle.e_2.b.a;
      z3.a_2 cameraProviderFuture;
      // The camera initialization future is created once and shared by later calls.
      synchronized (state.lock) {
         // Reading and setting initializeFuture under state.lock keeps two concurrent callers from
         // both building a CameraInitializer.
         cameraProviderFuture = (FutureWrapper)state.initializeFuture;
         if (cameraProviderFuture == null) {
            CameraInitializer initializer = new CameraInitializer(this, null);
            state.cameraState = initializer.state;
            FutureWrapper wrapped = FutureWrapper.wrap((z3.a_2)state.shutdownFuture);
            androidx.camera.lifecycle.b_2 initFunction = new androidx.camera.lifecycle.b_2(initializer);
            CallbackAdapter cb = new CallbackAdapter(9, initFunction);
            TaskExecutor postExecutor = ThreadPools.getExecutor();
            FutureWrapper initFuture = H.i_2.g(wrapped, cb, postExecutor);
            state.initializeFuture = initFuture;
            ConfigHolder holder = new ConfigHolder(state, initializer, this, 22, false);
            TaskExecutor listenerExecutor = ThreadPools.getExecutor();
            // The listener on initFuture receives a ConfigHolder holding the shared state, the
            // initializer and this activity, and runs on the ThreadPools executor.
            initFuture.a(new FutureCallbackRunnable(0, initFuture, holder), listenerExecutor);
            cameraProviderFuture = H.i_2.d(initFuture);
         }
      }

      InsetsListener extractCamera = new InsetsListener(7);
      InsetsListener cameraPreview = new InsetsListener(8, extractCamera);
      TaskExecutor executor = ThreadPools.getExecutor();
      FutureWrapper providerFuture = H.i_2.g(cameraProviderFuture, new com.google.android.gms.auth.api.signin.internal.NavigationItemListener(8, cameraPreview), executor);
      // The final listener runs on the main executor from ContextCompat, so TaskRunnable gets the
      // provider result on the UI thread.
      providerFuture.a(new TaskRunnable(22, this, providerFuture), ContextCompat.getMainExecutor(this));
   }
}
