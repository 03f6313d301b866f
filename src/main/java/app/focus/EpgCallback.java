/*
 * Callback that receives a list of EpgItem objects once loaded.
 */
package app.focus;

import com.lanvelor.model.EpgItem;

import java.util.List;

public interface EpgCallback {
    void onEpgLoaded(List<EpgItem> epgItems);
}
