package com.pellelix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.craftar.CraftARActivity;
import com.craftar.CraftARCloudRecognition;
import com.craftar.CraftARContentVideo;
import com.craftar.CraftARError;
import com.craftar.CraftARItem;
import com.craftar.CraftARItemAR;
import com.craftar.CraftARResult;
import com.craftar.CraftARSDK;
import com.craftar.CraftARSearchResponseHandler;
import com.craftar.CraftARTracking;
import com.craftar.ImageRecognition;

import java.util.ArrayList;

/**
 * Camera screen that recognises marker images and plays their linked content. Flow: camera
 * permission, then inicializarSDK, then onPreviewStarted loads the collection, then
 * collectionReady starts the finder. A matching AR result stops the finder and starts tracking.
 * Losing tracking schedules a finder restart after TIMEOUT_TRACKING.
 */
public class VisorRealidadAumentada extends CraftARActivity implements CraftARSearchResponseHandler, ImageRecognition.SetCollectionListener, CraftARTracking.TrackingEventsHandler, SensorEventListener {
    /** Instancia del SDK de CraftAR que gestiona la Realidad Aumentada **/
    private CraftARSDK _sdkRealidadAumentada;
    /** Gestiona la búsqueda y reconocimiento de imágenes de marcador **/
    private CraftARCloudRecognition _reconocimientoEnCloud;

    private RelativeLayout visorRealidadAumentada;
    private static final String TAG = "VisorCraftAR";
    private LinearLayout layout;

    /** Gestiona el tracking de las imágenes de los marcadores reconocidas gracias a  _reconocimientoEnCloud **/
    private CraftARTracking _trackingImagenMarcador;
    /**
     * Set to true only in searchResults once an item was added to the tracker. It decides whether
     * closing stops tracking or the finder, and it blocks accelerometer refocusing.
     */
    private boolean _trackingHabilitado;

    /** Identificador de la solicitud del permiso de la cámara **/
    private static final int ID_SOLICITUD_PERMISO_CAMARA = 100;

    /**
     * Stays null until a search result supplies a video URI, so taps on the panel do nothing
     * before that. Each later result overwrites it.
     */
    private String UrlVideo;
    private VideoView wv;

    /**
     * Written only by enfocarCamara. onSensorChanged compares against it to space out autofocus
     * calls.
     */
    private long momentoUltimoEnfoqueAutomatico;

    private Handler gestorEjecucionBloque;

    private Runnable bloqueReinicioBusqueda;

    /**
     * Milliseconds: after trackingLost the finder restarts 4 s later unless trackingStarted
     * cancels it first.
     */
    private static final long TIMEOUT_TRACKING = 4000;

    private SensorManager gestorSensores;

    private Sensor acelerometro;

    /**
     * Minimum milliseconds between autofocus calls; the test is strict, so exactly 2000 ms does
     * not refocus.
     */
    private static final int FRECUENCIA_COMPROBACION_ACELEROMETRO = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lleva a cabo una inicializacion del SDK de CraftAR para que queda listo para ser usado
        CraftARSDK.Instance().init(getApplicationContext());

        _trackingHabilitado = false;

        // Obtenemos acceso al acelerómetro
        gestorSensores = (SensorManager) getSystemService(SENSOR_SERVICE);
        acelerometro = gestorSensores.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Creamos el objeto que nos permitirá programar tareas
        gestorEjecucionBloque = new Handler();

        // Bloque de código que debe ser ejecutado para reiniciar la captura de imágenes de marcador
        bloqueReinicioBusqueda = new Runnable() {
            // The restart can fire after closing or before the SDK is set up, so it does nothing
            // unless the SDK and its camera exist.
            @Override
            public void run() {
                // Si el visor de Realidad Aumentada no está activo no reanudamos la búsqueda
                if ((_sdkRealidadAumentada == null) || (_sdkRealidadAumentada.getCamera() == null))
                    return;

                Log.i(TAG, "Reiniciando búsqueda");
                // Reiniciamos la captura de imágenes de marcador
                _sdkRealidadAumentada.startFinder();
            }
        };
    }

    @Override
    public void onStart(){ super.onStart();}


    /**
     * Llamado por CraftARActivity una vez creada la Activity; carga la vista y comprueba el permiso de la cámara
     */
    @Override
    public void onPostCreate() {
        // Asociamos las acciones a ejecutar por los elementos clicables en la interfaz de esta Activity
        View layoutPrincipal = getLayoutInflater().inflate(R.layout.activity_visor_realidad_aumentada, null);
        // Views are looked up only after this call, since findViewById searches the content view
        // set here.
        setContentView(layoutPrincipal);

        // Seleccionar layout de la vista
        visorRealidadAumentada = (RelativeLayout)findViewById(R.id.visorRealidadAumentada);
        wv = (VideoView)findViewById(R.id.VideoView);

        LinearLayout next = (LinearLayout) findViewById(R.id.linear);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The panel is hidden and the URI is handed to whatever app handles ACTION_VIEW
                // for it; this screen does not play it.
                if (UrlVideo != null) {
                    layout = (LinearLayout) findViewById(R.id.visible);
                    layout.setVisibility(View.GONE);

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlVideo)));

                }
            }
        });

        // Comprobamos si tenemos el permiso para acceder a la cámara
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // True when the user denied before without blocking further requests; the request then
            // waits until OK is tapped on the explanation.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Explicamos al usuario por qué necesitamos el permiso antes de solicitarlo
                Snackbar.make(visorRealidadAumentada, R.string.permiso_camara_explicacion, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions(VisorRealidadAumentada.this,
                                        new String[]{Manifest.permission.CAMERA}, ID_SOLICITUD_PERMISO_CAMARA);
                            }
                        }).show();
            } else {
                // The answer arrives in onRequestPermissionsResult with
                // ID_SOLICITUD_PERMISO_CAMARA.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, ID_SOLICITUD_PERMISO_CAMARA);
            }
        } else {
            // Inicializar el SDK porque el permiso ya fue concedido
            inicializarSDK();
        }
    }


    // Como el permiso para acceder a la camara es necesario para inicializar el SDK podemos implementar
    // el método ActivityCompat.OnRequestPermissionsResultCallback para saber el resultado de la petición
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. Only CAMERA is requested, so index 0 is its result, and
        // an empty array (cancelled) counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Miramos el estado para saber qué petición originó el resultado
        switch(requestCode) {
            // Petición de permiso para acceder a la cámara
            case ID_SOLICITUD_PERMISO_CAMARA: {
                // Si la petición es cancelada el array results estará vacío
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // El permiso ha sido concedido por lo que podemos inicializar el SDK
                    inicializarSDK();
                } else {
                    // El permiso ha sido denegado y no podemos inicializar el SDK de CraftAR
                    Log.i(TAG, "No tenemos el permiso CAMERA");
                    // On denial the SDK stays uninitialised and nothing asks again from this
                    // screen; the null check in onSensorChanged keeps autofocus from running.
                    Snackbar.make(visorRealidadAumentada, R.string.permiso_camara_no_concedido, Snackbar.LENGTH_SHORT).show();
                }
                // Un resultado concedido o denegado excluyen al otro
                return;
            }
        }
    }

    /**
     * Order matters: startCapture must come before enfocarCamara, which reads getCamera(). The
     * cloud recognition must be assigned here because onPreviewStarted uses it.
     */
    private void inicializarSDK() {
        // Escogemos el control CraftAR
        _sdkRealidadAumentada = CraftARSDK.Instance();

        // Comienza la captura de imágenes con la cámara
        _sdkRealidadAumentada.startCapture(this);

        // Fuerza el foco para la captura de la camara
        enfocarCamara();

        // Ahora que el SDK está conectado a la cámara creamos el objeto que permite enviar imágenes de marcador a CraftAR para el reconocimiento
        _reconocimientoEnCloud = CraftARCloudRecognition.Instance();
        // Search results and failures come back to searchResults and searchFailed on this
        // Activity.
        _reconocimientoEnCloud.setCraftARSearchResponseHandler(this);
        _sdkRealidadAumentada.setSearchController(_reconocimientoEnCloud.getSearchController());

        // Objeto que realiza el tracking de las imágenes de marcador
        _trackingImagenMarcador = CraftARTracking.Instance();
        // Tracking events come back to trackingStarted, trackingLost and trackingTimeoutOver.
        _trackingImagenMarcador.setTrackingEventsHandler(this);
    }

    /**
     * Requires an initialised SDK with an open camera. The timestamp is what onSensorChanged uses
     * to space out calls.
     */
    private void enfocarCamara() {
        // disparar automáticamente
        _sdkRealidadAumentada.getCamera().triggerAutoFocus();

        // Registra el momento en que hemos enfocado la cámara la última vez
        momentoUltimoEnfoqueAutomatico = System.currentTimeMillis();
    }

    // Una vez iniciada la previsualización configuramos la colección de marcadores
    @Override
    public void onPreviewStarted(int width, int height) {

        // Configura la colección de marcadores que serán buscados y reconocidos por CraftAR
        _reconocimientoEnCloud.setCollection("masterbrand_2015", this);

    }

    // interface SetCollectionListener
    @Override
    public void collectionReady() {
        //La colección ha sido configurada correctamente y cargada, ahora comenzaremos el proceso de búsqueda para capturar las imágenes del marcador por la cámara
        _sdkRealidadAumentada.startFinder();
    }

    /**
     * Only logs; the finder is never started, so no recognition happens until the collection
     * loads.
     */
    @Override
    public void setCollectionFailed(CraftARError craftARError) {
        // El SetCollection ha fallado
        Log.d(TAG, "SetCollection ha fallado: " + craftARError.getErrorMessage());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Al pulsar Home/Up cerramos el visor
        switch(item.getItemId()) {
            case android.R.id.home: {
                // Stops the finder or tracking before finish(), like the back button.
                cerrarVisorRealidadAumentada();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * hayContenidoAsociado reflects only the last addItem attempt, so a later failure hides an
     * earlier success. An empty list leaves the finder running.
     */
    @Override
    public void searchResults(ArrayList<CraftARResult> resultadosBusquedaOnline, long tiempoBusqueda, int codigoPeticion) {
        // El metodo searchResults es llamado por CraftAR al terminar la busqueda online
        // Comprobamos si alguno de los resultados tiene una experiencia de realidad aumentada asociada

        boolean hayContenidoAsociado = false;
        Log.d(TAG, "Búsqueda finalizada, comprobamos si existe algún resultado...");
        for (CraftARResult resultadoBusquedaActual : resultadosBusquedaOnline) {  //  Recorrer todos los resultados de imágenes obtenidos mediante la búsqueda
            CraftARItem itemContenidoResultadoBusquedaOnline = resultadoBusquedaActual.getItem();
            if (itemContenidoResultadoBusquedaOnline.isAR()) {
                // The cast holds because isAR() was checked on the same item.
                CraftARItemAR itemRealidadAumentada = (CraftARItemAR) resultadoBusquedaActual.getItem();

                // Items with no contents are skipped. The first content must be a
                // CraftARContentVideo, or the cast throws ClassCastException.
                if (itemRealidadAumentada.getContents().size() > 0) {
                    // Obtenemos la URL del vídeo asociado
                    CraftARContentVideo VideoUrl = (CraftARContentVideo) itemRealidadAumentada.getContents().get(0);

                    UrlVideo  = VideoUrl.mVideoUri;
                    Log.i(TAG, "URL vídeo: " + UrlVideo);

                    Log.d(TAG, "Hay una experiencia de Realidad Aumentada asociada");
                    CraftARError errorComposicionEscena = _trackingImagenMarcador.addItem(itemRealidadAumentada);
                    // A null error from addItem means the item was added to the tracker.
                    hayContenidoAsociado = (errorComposicionEscena == null);
                    if (!hayContenidoAsociado) {
                        Log.e(TAG, "Se ha producido un error intentando acceder a la escena de Realidad Aumentada: " +
                                "Código: " + errorComposicionEscena.getErrorCode() +
                                "Error: " + errorComposicionEscena.getErrorMessage());
                    }
                } else {
                    Log.d(TAG, "No hay ninguna experiencia de Realidad Aumentada asociada");
                }
            }

        }
        // Ver qué acción realizar dependiendo de si se ha encontrado contenido asociado o no
        // Si hay contenido se detiene la captura de imágenes de marcador y comienza el tracking
        if (hayContenidoAsociado) {
            // The finder stops while tracking; only bloqueReinicioBusqueda restarts it, after
            // tracking is lost.
            _sdkRealidadAumentada.stopFinder();
            Log.d(TAG, "Hemos encontrado contenido asociado al marcador y comenzamos a reproducirlo");
            _trackingImagenMarcador.startTracking();
            _trackingHabilitado = true;
        } else {
            Log.d(TAG, "No hemos encontrado contenido asociado al marcador");
        }

    }

    /**
     * Cierra el visor de Realidad Aumentada del dispositivo para devolver el control de la cámara al sistema
     */
    private void cerrarVisorRealidadAumentada() {
        // Dependiendo de si el visor de Realidad Aumentada está realizando el reconocimiento de la imagen del marcador o el tracking
        // para el contenido asociado tendremos que detener una u otra operación antes de cerrarlo
        if (_trackingHabilitado) {
            // El reconocimiento de la imagen del marcador ya se ha efectuado y CraftAR está realizando el tracking del contenido asociado
            _trackingImagenMarcador.stopTracking();
            // Restablecer esta variable para volver a iniciar el trackeo
            _trackingHabilitado = false;
            // Borrar todo el contenido del tracker antes de iniciar un nuevo tracker
            _trackingImagenMarcador.removeAllItems();
        } else if (_sdkRealidadAumentada != null) {
            // Without the camera permission the SDK was never set up, so there is no finder to stop.
            // CraftAR está detectando/reconociendo imágenes de marcador que coincidan con las que se indicaron en la configuración de la búsqueda
            _sdkRealidadAumentada.stopFinder();
        }
        // Cerramos la Actividad
        finish();
    }

    /**
     * Only logs; the finder is not restarted here.
     */
    @Override
    public void searchFailed(CraftARError craftARError, int codigoPeticion) {
        Log.e(TAG, "searchFailed: " + craftARError.getErrorMessage());
    }

    @Override
    public void onCameraOpenFailed() {
        Log.e(TAG, "Error abriendo la cámara");
    }

    /**
     * Does not call super; cerrarVisorRealidadAumentada ends with finish() after stopping the
     * finder or tracking.
     */
    @Override
    public void onBackPressed() {
        // Para asegurarnos de que detenemos el tracking cuando el usuario pulse el botón de back del dispositivo
        cerrarVisorRealidadAumentada();
    }

    /**
     * Paired with unregisterListener in onPause, so readings arrive only while the Activity is in
     * the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Registra el monitor del acelerometro para recibir actualizaciones acerca del movimiento del dispositivo que usará para el  reenfoque
        gestorSensores.registerListener(this, acelerometro, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Cancelling the pending restart keeps startFinder from running while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");

        // Cancelamos el reinicio de la búsqueda que estuviera programado
        programarReinicioBusqueda(false);

        // Paramos de escuchar el sensor para evitar un consumo innecesario de batería
        gestorSensores.unregisterListener(this);
    }

    /**
     * Refocuses only when the last focus is over 2000 ms old, the SDK exists and nothing is being
     * tracked. With focus at t=0, a reading at 1500 ms is skipped and one at 2100 ms refocuses.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Tiempo en milisegundos desde la última vez que se realizó el enfoque automático de la cámara
        long periodoDesdeUltimoEnfoqueAutomatico = (System.currentTimeMillis() - momentoUltimoEnfoqueAutomatico);
        Log.i(TAG, "onSensorChanged, última lectura fue hace: " + periodoDesdeUltimoEnfoqueAutomatico);
        if ((periodoDesdeUltimoEnfoqueAutomatico > FRECUENCIA_COMPROBACION_ACELEROMETRO) &&
                (_sdkRealidadAumentada != null) && !_trackingHabilitado) {
            Log.i(TAG, "Invocado enfoque automatico de cámara");
            enfocarCamara();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.i(TAG, "onAccuracyChanged");
    }

    @Override
    public void trackingStarted(CraftARItemAR craftARItemAR) {
        Log.i(TAG, "trackingStarted()");
        // El tracker empieza a trackear la imagen de marcador, cancelamos el reinicio de la búsqueda
        programarReinicioBusqueda(false);
    }

    /**
     * Each loss posts the restart again. removeCallbacks drops every pending post of the same
     * Runnable.
     */
    @Override
    public void trackingLost(CraftARItemAR craftARItemAR) {
        Log.i(TAG, "trackingLost()");
        // El tracker ha perdido el tracking
        programarReinicioBusqueda(true);
    }

    /**
     * Only logged; it neither schedules nor cancels a restart.
     */
    @Override
    public void trackingTimeoutOver() {
        Log.i(TAG, "trackingTimeoutOver()");
    }


    /**
     * True schedules the restart and false cancels it; the log line prints in both cases.
     */
    private void programarReinicioBusqueda(boolean programarReinicio) {
        Log.i(TAG, "Ejecutando reinicio de búsqueda");
        if (programarReinicio)
            // El bloque de código se ejecutará al cabo de TIMEOUT_TRACKING milisegundos
            gestorEjecucionBloque.postDelayed(bloqueReinicioBusqueda, TIMEOUT_TRACKING);
        else
            // Ya no tenemos que ejecutar el bloque de código
            gestorEjecucionBloque.removeCallbacks(bloqueReinicioBusqueda);
    }
}
