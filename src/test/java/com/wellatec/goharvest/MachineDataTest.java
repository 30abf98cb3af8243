/*
 * Checks every series, model and crop combination the machine-configuration data model offers,
 * making sure each combination's data loads and that every string and drawable name in it resolves
 * to a resource. A second test covers lookups by ids the data does not hold. Each test builds an
 * AppHost and then takes the model singleton. The current machine is chosen only by writing
 * SERIES_ID, MODEL_ID and CROP_ID to the default shared preferences before calling
 * getCurrentModelCropData.
 */
package com.wellatec.goharvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.wellatec.goharvest.model.MachineConfigurationDataModel;
import com.wellatec.goharvest.util.ResourceRetriever;
import com.wellatec.goharvest.vo.Crop;
import com.wellatec.goharvest.vo.InsideValue;
import com.wellatec.goharvest.vo.Model;
import com.wellatec.goharvest.vo.ModelCropData;
import com.wellatec.goharvest.vo.OutsideConfigurationFrame;
import com.wellatec.goharvest.vo.OutsideConfigurationHotspot;
import com.wellatec.goharvest.vo.Series;
import com.wellatec.goharvest.vo.SeriesList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MachineDataTest {

    private MachineConfigurationDataModel mData;

    @Before
    public void freshDataModel() {
        // The data model is a process-wide singleton; each test runs in a new process.
        new AppHost();
        mData = MachineConfigurationDataModel.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Every series, model and crop the setup screens offer loads its data, and all it names resolves. */
    @Test
    public void everyMachineOnOfferLoadsItsData() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceRetriever retriever = new ResourceRetriever(context);
        SeriesList seriesList = mData.getAvailableSeries();
        assertNotNull(seriesList);
        // The full crop list is checked once, apart from any series, and must hold exactly 7
        // crops.
        assertEquals(7, mData.getFullCropList().size());
        int files = 0;
        for (Series series : seriesList) {
            assertResolves(retriever, series.name, series.drawableResource);
            for (Model model : series.models) {
                assertResolves(retriever, model.name, null);
                // Crops come from the series, not the model, so each model in a series is paired
                // with every crop of that series.
                for (Crop crop : series.crops) {
                    assertResolves(retriever, crop.name, crop.drawableResource);
                    // The test relies on getCurrentModelCropData following these three keys, so
                    // the keys must be written before that call.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("SERIES_ID", series.id)
                            .putInt("MODEL_ID", model.id).putInt("CROP_ID", crop.id).commit();
                    ModelCropData data = mData.getCurrentModelCropData();
                    // This label only names the combination in failure messages.
                    String machine = series.directory + "/" + model.directory + "/crop_" + crop.id;
                    assertNotNull(machine, data);
                    assertFalse(machine, data.insideValues.isEmpty());
                    assertFalse(machine, data.outsideConfigurationData.isEmpty());
                    assertFalse(machine, data.performanceCheckSteps.isEmpty());
                    assertNotNull(machine, data.performanceCheckData);
                    assertFalse(machine, data.seedLossValues.isEmpty());
                    for (InsideValue value : data.insideValues) {
                        // An id of 0 means the name has no resource; the value must also format
                        // through getParamStringFromName with its plug-ins.
                        assertNotEquals(machine + " " + value.name, 0, retriever.getStringId(value.name));
                        assertNotNull(retriever.getParamStringFromName(value.value, value.plugIns));
                    }
                    for (OutsideConfigurationFrame frame : data.outsideConfigurationData) {
                        assertNotEquals(machine + " " + frame.image, 0, retriever.getDrawableId(frame.image));
                        for (OutsideConfigurationHotspot hotspot : frame.hotspots) {
                            assertNotEquals(machine + " " + hotspot.name, 0, retriever.getStringId(hotspot.name));
                            assertNotNull(retriever.getParamStringFromName(hotspot.value, hotspot.plugIns));
                        }
                    }
                    files++;
                }
            }
        }
        // The sum of models times crops over the series, 14 + 15 + 8 = 37. A combination dropped
        // from the offer fails here even when every remaining one resolves.
        assertEquals(2 * 7 + 3 * 5 + 2 * 4, files);
    }

    /** An id the data does not hold is index -1, and looking the machine up by it throws. */
    @Test
    public void unknownIdsAreNotFound() {
        SeriesList seriesList = mData.getAvailableSeries();
        // Series 2 exists, because getSeries(2) must not throw. Series 4 and, within series 2,
        // model 1 and crop 5 do not exist.
        Series t = seriesList.getSeries(2);
        assertEquals(-1, seriesList.indexOfSeries(4));
        assertEquals(-1, t.models.indexOfModel(1));
        assertEquals(-1, t.crops.indexOfCrop(5));
        // Each lookup by an unknown id must throw IndexOutOfBoundsException. A lookup that returns
        // reaches fail(), whose AssertionError is not caught here.
        for (Runnable lookup : Arrays.<Runnable>asList(() -> seriesList.getSeries(4),
                () -> t.models.getModel(1), () -> t.crops.getCrop(5))) {
            try {
                lookup.run();
                fail();
            } catch (IndexOutOfBoundsException expected) {
            }
        }
    }

    /**
     * The name must map to a string resource. A null drawable skips the image check, which is how
     * models are passed.
     */
    private static void assertResolves(ResourceRetriever retriever, String name, String drawable) {
        assertNotEquals(name, 0, retriever.getStringId(name));
        if (drawable != null) {
            assertNotNull(drawable, retriever.getDrawableFromName(drawable));
        }
    }
}
