/*
 * Builds the Drawable for a model render or a finishing swatch. With no file, each method returns
 * a bundled default drawable resource. Otherwise it decodes a PNG from the app's assets, at a path
 * built from the file names.
 */
package app.render

import android.content.Context
import android.graphics.drawable.Drawable
import app.catalog.model.spec.ModelItem
import app.catalog.model.spec.ModelFile
import br.com.ixlalia.app.R
import java.util.Locale

class DrawableLoader {
    companion object {
        fun loadModelRender(context: Context, model: ModelItem, modelFile: ModelFile?): Drawable {
            if (modelFile == null) {
                return context.resources.getDrawable(R.drawable.archi_default_model_render, null)
            }

            // A model filename "chair" with a file filename "Oak" gives
            // models_render/chair_oak.png, since only the file part is lowercased.
            val spriteName =
                "models_render/${model.filename}_${modelFile.filename.lowercase(Locale.ROOT)}.png"
            // use closes the asset stream after decoding, and open throws if no asset has that
            // path.
            return context.assets.open(spriteName).use { Drawable.createFromResourceStream(context.resources, null, it, "") }
        }

        fun loadFinishing(context: Context, finishingFile: ModelFile?): Drawable {
            if (finishingFile == null) {
                return context.resources.getDrawable(R.drawable.archi_default_model_finishing, null)
            }
            val spriteName = "finishing/${finishingFile.filenameCamel}.png"
            return context.assets.open(spriteName).use { Drawable.createFromResourceStream(context.resources, null, it, "") }
        }
    }
}
