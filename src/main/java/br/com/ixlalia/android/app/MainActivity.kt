/*
 * Hosts the screen flow of the app and bridges it to the native simulation library "archi-lib".
 * onCreate enables crash collection, hides the action bar, starts catalog loading, places
 * MainFragment in main_container, then initializes the native side and hands it the asset manager
 * and the cache and files directory paths. The companion object loads the library when the class
 * is initialized, declares the JNI entry points and wraps each in a plain function that forwards
 * its arguments unchanged. The CatalogListener callbacks build the next ArchiFragment, give it
 * this activity as controller and the bottom container, and push it through showFragment, while
 * goBack pops one step. showMetric first copies a picked photo into a temporary file so the metric
 * screen works from a file path.
 */
package br.com.ixlalia.android.app

import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.android.app.ui.MainFragment
import br.com.ixlalia.android.app.ui.digital_catalog.DigitalCatalogActivity
import br.com.ixlalia.android.app.ui.simulation.SimulationMainFragment
import br.com.ixlalia.android.app.ui.simulation.choose_from_library.ChooseFromLibraryFragment
import br.com.ixlalia.android.app.ui.simulation.env.SimAppEnvArchiFragment
import br.com.ixlalia.android.app.ui.simulation.metric.MetricFragment
import br.com.ixlalia.android.app.ui.simulation.take_photo.TakePhotoFragment
import br.com.ixlalia.app.R
import app.catalog.CatalogListener
import app.catalog.store.CatalogStore
import app.simulation.geometry.Point
import app.ui.photo.Photo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilenameFilter

class MainActivity : AppCompatActivity(), CatalogListener{

    /**
     * Set in onCreate and passed as frameContainer to every fragment this activity creates, so the
     * show methods rely on onCreate having run first.
     */
    private var bottomContainer: FrameLayout? = null
    /**
     * Hidden at start, made visible by showFragment and hidden again by goBack; its clicks go
     * through handleCloseClick.
     */
    private var topCloseButton: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Crash collection is switched on at runtime on every creation of this activity.
        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        firebaseCrashlytics.setCrashlyticsCollectionEnabled(true)


        supportActionBar?.hide()


        bottomContainer = findViewById(R.id.bottom_container_layout)
        this.topCloseButton = findViewById(R.id.top_close_button)
        this.topCloseButton?.visibility = View.INVISIBLE
        // The click does not pop the back stack itself; it asks the fragment currently in
        // main_container to stop its controller through backInFragment.
        this.topCloseButton?.setOnClickListener{
            handleCloseClick(this)
        }

        // The shared store starts loading catalogs before any screen is shown, with this activity
        // passed in.
        val catalogStore = CatalogStore.store
        catalogStore.loadCatalogs(this)

        // The root screen is placed with replace but without addToBackStack, so it is never a back
        // stack entry and popping can never remove it.
        val fragmentMain = MainFragment.newInstance()
        fragmentMain.controller = this
        fragmentMain.frameContainer = bottomContainer
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_container, fragmentMain)
        transaction.commit()

        //Simulaçãp
        initialize()
        // Native init runs before the asset manager and directory paths are bound. Both run after
        // commit, which only schedules the transaction, so the main fragment's views are created
        // later.
        bindAssets(assets, cacheDir.absolutePath,filesDir.absolutePath)


    }

    fun backInFragment(){
        // The cast requires main_container to hold an ArchiFragment; an empty container or another
        // fragment type makes it throw.
        val fragment = this.supportFragmentManager.findFragmentById(R.id.main_container) as ArchiFragment
        fragment.stopController()
    }

    /**
     * Every shown screen is added to the back stack and makes the close button visible, so goBack
     * can pop one step at a time.
     */
    fun showFragment(fragment:ArchiFragment){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.animator.enter_from_right,
            R.animator.exit_to_left,
            R.animator.enter_from_left,
            R.animator.exit_to_right
        )
        transaction.replace(R.id.main_container, fragment)
        // Entries are unnamed, so popBackStack in goBack removes only the most recent one.
        transaction.addToBackStack(null)
        transaction.commit()
        this.topCloseButton?.visibility = View.VISIBLE
    }

    companion object {
        // Used to load the 'archi-lib' library on application startup.
        init {
            System.loadLibrary("archi-lib")
        }



        /**
         * Static entry point so the click lambda in onCreate can reach the activity's
         * backInFragment.
         */
        @JvmStatic
        fun handleCloseClick(activity: MainActivity){
            activity.backInFragment()
        }


        @JvmStatic
        external fun bindAssetManager(manager: AssetManager, cacheDir: String, filesDir: String)

        @JvmStatic
        external fun init()

        @JvmStatic
        external fun setModelDetailsModelFilename(name: String)

        @JvmStatic
        external fun onChooseModel(name: String, isFurniture: Boolean)

        @JvmStatic
        external fun onChangeModelFinishing(materials: Array<String>)

        @JvmStatic
        external fun onSurfaceCreated()

        @JvmStatic
        external fun onSurfaceChanged(width: Int, height: Int)

        @JvmStatic
        external fun onEnterSimAppEnvStateIdle()

        @JvmStatic
        external fun onEnterSimAppEnvStateWelcome()

        @JvmStatic
        external fun onEnterSimAppEnvStateChooseModel()

        @JvmStatic
        external fun onEnterSimAppEnvStateModelSelected()
        
        @JvmStatic
        external fun onEnterSimAppEnvStateSelectFurniture()

        @JvmStatic
        external fun onEnterSimAppEnvStateChooseFinishing()

        @JvmStatic
        external fun onSingleTap(x: Float, y: Float)

        @JvmStatic
        external fun onDoubleTap(x: Float, y: Float)

        @JvmStatic
        external fun onRotateSelectedBy(degress: Float)

        @JvmStatic
        external fun onScaleBegin(begin: Float, focusX: Float, focusY:Float)
        
        @JvmStatic
        external fun onScaleChanged(newScale: Float, focusX: Float, focusY: Float)

        @JvmStatic
        external fun onPanMoved(dx: Float, dy:Float)

        @JvmStatic
        external fun onTouchBegin(x: Float, y: Float)

        @JvmStatic
        external fun onTouchMoved(x: Float, y: Float)

        @JvmStatic
        external fun onTouchEnd(x: Float, y: Float)

        /**
         * Returns the rotation of the currently selected model as reported by the native side.
         */
        @JvmStatic
        external fun getSelectedModelRotate(): Float

        @JvmStatic
        external fun onRemoveSelected()

        @JvmStatic
        external fun onDrawFrame(frameId: Long)

        @JvmStatic
        external fun onSurfaceDestroyed()

        @JvmStatic
        external fun onSimulationAppEnvLoadScene()

        @JvmStatic
        external fun onSimulationAppEnvLoadDefaultMaterials()

        @JvmStatic
        external fun onSimulationAppEnvWithPhotoDataPath(name: String, x: Float, y:Float)

        @JvmStatic
        external fun onSimulationAppEnvWithSlot(name: String)

        @JvmStatic
        external fun onSimulationAppEnvStartLoading()

        @JvmStatic
        external fun onSimulationAppEnvEndLoading()

        @JvmStatic
        external fun onSimulationAppEnvSaveInSlot(slotName: String, projectName: String)

        @JvmStatic
        external fun onSimulationAppEnvWithFurniture(name: String)

        /**
         * Native check whether the simulation scene has changes; exposed through isSimEnvDirty.
         */
        @JvmStatic
        external fun isSimulationAppEnvIsDirty(): Boolean

        @JvmStatic
        external fun onSimulationAppEnvLoadFurniture()
        
        @JvmStatic
        external fun onSimulationAppEnvLoadSlot()

        @JvmStatic
        external fun onModelDetailsLoadModel()

        @JvmStatic
        external fun onModelDetailsLoadScene()

        @JvmStatic
        external fun onModelDetailsLoadDefaultMaterials()

        @JvmStatic
        external fun onModelDetailsStartLoading()

        @JvmStatic
        external fun onModelDetailsEndLoading()

        @JvmStatic
        external fun onModelDetailsPlayCameraAutoRotate()

        @JvmStatic
        external fun onModelDetailsPauseCameraAutoRotate()

        @JvmStatic
        external fun changeModeTo(mode: String)

        @JvmStatic
        external fun getSelectedModelScale(): Float

        @JvmStatic
        external fun getSelectedModelFurnitureMWidth(): Float

        @JvmStatic
        external fun onScaleSelectedBy(scaleDelta: Float)


        //Para de carregar a simulação
        fun endSimEnvLoading(){
            onSimulationAppEnvEndLoading()
        }

        /**
         * Like endSimEnvLoading, each wrapper from here on forwards to its external counterpart
         * with the same arguments and adds no checks, threading or state of its own.
         */
        fun loadSimEnvDefaultMaterials(){
            onSimulationAppEnvLoadDefaultMaterials()
        }

        fun loadSimEnvFurniture(){
            onSimulationAppEnvLoadFurniture()
        }

        fun loadSimEnvScene(){
            onSimulationAppEnvLoadScene()
        }

        fun loadSimEnvSlot(){
            onSimulationAppEnvLoadSlot()
        }

        fun saveSimEnvInSlot(slotName: String, projectName: String){
            onSimulationAppEnvSaveInSlot(slotName, projectName)
        }

        fun startSimEnvLoading(){
            onSimulationAppEnvStartLoading()
        }

        fun simEnvWithFurniture(name: String){
            onSimulationAppEnvWithFurniture(name)
        }

        fun simEnvWithPhotoDataPath(name: String, x: Float, y: Float){
            onSimulationAppEnvWithPhotoDataPath(name, x, y)
        }

        fun simEnvWithSlot(name: String){
            onSimulationAppEnvWithSlot(name)
        }

        fun isSimEnvDirty(): Boolean{
            return isSimulationAppEnvIsDirty()
        }

        fun doubleTapAt(x: Float, y: Float) {
            MainActivity.onDoubleTap(x, y)
        }

        fun removeSelected(){
            MainActivity.onRemoveSelected()
        }

        /**
         * Rotation is relative to the current one, while getSelectedRotate reads the absolute
         * value back.
         */
        fun rotateSelectedBy(degrees: Float){
            MainActivity.onRotateSelectedBy(degrees)
        }

        fun beginScale(begin: Float, x: Float, y: Float){
            MainActivity.onScaleBegin(begin, x, y)
        }

        fun getSelectedFurnitureWidth(): Float {
            return MainActivity.getSelectedModelFurnitureMWidth()
        }

        /**
         * Scale change is a delta applied to the selected model, unlike changeScale, which passes
         * a new absolute scale with a focus point.
         */
        fun scaleSelectedBy(scaleDelta: Float){
            MainActivity.onScaleSelectedBy(scaleDelta)
        }

        fun changeScale(newScale: Float, x: Float, y: Float) {
            onScaleChanged(newScale, x, y)
        }

        fun touchBegin(x: Float, y: Float) {
            MainActivity.onTouchBegin(x, y)
        }

        fun endTouch(x: Float, y: Float) {
            MainActivity.onTouchEnd(x, y)
        }

        fun surfaceDestroyed() {
            MainActivity.onSurfaceDestroyed()
        }

        /**
         * Called from onCreate with the activity's assets and the absolute cache and files paths,
         * right after initialize.
         */
        fun bindAssets(assetManager: AssetManager, cacheDir: String, filesDir: String) {
            MainActivity.bindAssetManager(assetManager, cacheDir, filesDir)
        }

        fun surfaceChanged(width: Int, height: Int) {
            onSurfaceChanged(width, height)
        }

        fun surfaceCreated() {
            onSurfaceCreated()
        }

        fun initialize() {
            init()
        }

        fun drawFrame(frameId: Long) {
            onDrawFrame(frameId)
        }

        fun changeMode(mode: String) {
            changeModeTo(mode)
        }

        fun getSelectedRotate(): Float {
            return getSelectedModelRotate()
        }

        fun getSelectedScale(): Float {
            return getSelectedModelScale()
        }

        fun singleTapAt(x: Float, y: Float) {
            onSingleTap(x, y)
        }

        fun touchMoved(x: Float, y: Float) {
            onTouchMoved(x, y)
        }

        fun enterSelectFurniture() {
            onEnterSimAppEnvStateSelectFurniture()
        }

        fun changeModelFinishing(materials: Array<String>) {
            onChangeModelFinishing(materials)
        }

        fun enterWelcome() {
            onEnterSimAppEnvStateWelcome()
        }

        fun enterChooseModel() {
            onEnterSimAppEnvStateChooseModel()
        }

        fun enterIdle() {
            onEnterSimAppEnvStateIdle()
        }

        fun enterChooseFinishing() {
            onEnterSimAppEnvStateChooseFinishing()
        }

        fun chooseModel(name: String, isFurniture: Boolean) {
            onChooseModel(name, isFurniture)
        }

        fun enterModelSelected() {
            onEnterSimAppEnvStateModelSelected()
        }

        fun modelDetailsStartLoading(){
            onModelDetailsStartLoading()
        }

        fun modelDetailsLoadDefaultMaterials(){
            onModelDetailsLoadDefaultMaterials()
        }

        fun modelDetailsLoadModel(){
            onModelDetailsLoadModel()
        }

        fun modelDetailsLoadScene(){
            onModelDetailsLoadScene()
        }

        fun modelDetailsEndLoading(){
            onModelDetailsEndLoading()
        }

        fun modelDetailsPauseCameraAutoRotate(){
            onModelDetailsPauseCameraAutoRotate()
        }

        fun modelDetailsPlayCameraAutoRotate(){
            onModelDetailsPlayCameraAutoRotate()
        }

        fun setModelDetailsFilename(filename: String) {
            MainActivity.setModelDetailsModelFilename(filename)
        }

        fun panMoved(dx: Float, dy: Float) {
            MainActivity.onPanMoved(dx, dy)
        }



    }

    /**
     * No call to super, so the system back key neither pops the back stack nor finishes the
     * activity; it behaves like the close button and only stops the current fragment's controller.
     */
    override fun onBackPressed() {
        val fragment = this.supportFragmentManager.findFragmentById(R.id.main_container) as ArchiFragment
        fragment.stopController()
    }

    /**
     * Every show method below follows one pattern: create the fragment, set controller to this
     * activity, set frameContainer to the bottom container, then push it with showFragment.
     */
    override fun showChooseFromLibrary() {
        val fragmentSelectFromLibrary = ChooseFromLibraryFragment.newInstance()
        fragmentSelectFromLibrary.controller = this
        fragmentSelectFromLibrary.frameContainer = this.bottomContainer
        showFragment(fragmentSelectFromLibrary)
    }

    override fun showSimulationMain() {
        val fragmentSimulationMain = SimulationMainFragment.newInstance()
        fragmentSimulationMain.controller = this
        fragmentSimulationMain.frameContainer = this.bottomContainer
        showFragment(fragmentSimulationMain)
    }

    override fun showTakePhoto() {
        val fragment = TakePhotoFragment.newInstance()
        fragment.controller = this
        fragment.frameContainer = this.bottomContainer
        showFragment(fragment)
    }

    /**
     * popBackStack only schedules the pop, so the count read right after is still the count before
     * it. With two screens shown the count is 2: the first goBack leaves the button visible, the
     * second reads 1 and hides it as the root screen returns.
     */
    override fun goBack() {
        this.supportFragmentManager.popBackStack()
        if(this.supportFragmentManager.backStackEntryCount==1){
            this.topCloseButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * Three factories start the same simulation screen from a model name, a slot number, or a
     * photo with its metric point.
     */
    override fun showSimulationWithModel(modelName: String) {
        val fragment = SimAppEnvArchiFragment.newModelInstance(modelName)
        fragment.controller = this
        fragment.frameContainer = this.bottomContainer
        showFragment(fragment)
    }

    override fun showSimulationWithSlot(slot: Int) {
        val fragment = SimAppEnvArchiFragment.newSlotInstance(slot)
        fragment.controller = this
        fragment.frameContainer = this.bottomContainer
        showFragment(fragment)
    }

    override fun showSimulationWithPhoto(photoData: Photo, metric: Point) {
        val fragment = SimAppEnvArchiFragment.newImageInstance(photoData, metric)
        fragment.controller = this
        fragment.frameContainer = this.bottomContainer
        showFragment(fragment)
    }

    /**
     * Opens a separate activity instead of a fragment, so the back stack and the close button are
     * left as they are.
     */
    override fun showDigitalCatalog() {
        val intent = Intent(this, DigitalCatalogActivity::class.java)
        startActivity(intent)
    }

    override fun showMetric(photoData: Photo) {
        // Any failure while clearing is ignored so the metric screen still opens.
        try {
            this.clearPhotoTempFiles(this.cacheDir)
        } catch (ex:Exception){
        }

        // With a null uri nothing is copied and photoData reaches MetricFragment with its name
        // unchanged.
        if(photoData.uri!=null) {

            // Copy the picked photo into a temporary file
            val parcelFileDescriptor = this.contentResolver.openFileDescriptor(photoData.uri!!, "r")

            // The "photo-data" prefix is what PhotoFileFilter matches, so the next showMetric call
            // deletes copies of this kind found in the cache directory.
            val temFile = File.createTempFile("photo-data", ".jpg")
            val tempFileUri = Uri.fromFile(temFile)
            val outParcelFileDescriptor = this.contentResolver.openFileDescriptor(tempFileUri, "rw")

            // Both descriptors are forced non-null; a provider that returns null makes this throw
            // before any copy starts.
            val fileInputStream = FileInputStream(parcelFileDescriptor!!.fileDescriptor)
            val outPutStream = FileOutputStream(outParcelFileDescriptor!!.fileDescriptor)

            val bytes = ByteArray(1024)
            val targetPath = temFile.absolutePath
            // Reads until the end of the data, also from a pipe whose bytes arrive late. Only
            // numBytes are written, so a short read is copied exactly: a 2500-byte photo can be
            // written as 1024, 1024 and 452 bytes.
            var numBytes = fileInputStream.read(bytes)
            while(numBytes >= 0){
                outPutStream.write(bytes, 0, numBytes)
                outPutStream.flush()
                numBytes = fileInputStream.read(bytes)
            }
            // Streams are closed before their descriptors, on the normal path only.
            fileInputStream.close()
            outPutStream.close()
            outParcelFileDescriptor.close()
            parcelFileDescriptor.close()

            // name is overwritten with the absolute path of the copy, which MetricFragment
            // receives through photoData.
            photoData.name = targetPath
        }

        val fragment = MetricFragment.newInstance(photoData)
        fragment.controller = this
        fragment.frameContainer = this.bottomContainer
        showFragment(fragment)
    }
    /**
     * Does nothing for a null or non-directory argument; otherwise deletes every file the filter
     * accepts and ignores each delete result.
     */
    fun clearPhotoTempFiles(cacheDir: File?) {
        if(cacheDir!=null && cacheDir.isDirectory){
            val files = cacheDir.listFiles(PhotoFileFilter)
            for(file in files){
                file.delete()
            }
        }
    }

    /**
     * Case-insensitive match: "Photo-Data123.jpg" is lowercased to "photo-data123.jpg" and
     * accepted, while a null name makes accept throw.
     */
    object PhotoFileFilter: FilenameFilter{
        override fun accept(dir: File?, name: String?): Boolean {
            return name!!.toLowerCase().contains("photo-data")
        }

    }

}
