// Stand-in for Applied Energistics 2's API: only what this mod reaches by reflection.
package appeng.api.storage;

import java.util.HashMap;
import java.util.Map;

import appeng.api.networking.security.IActionSource;

/** A network's storage: an amount per item key. SIMULATE only reports what MODULATE would do. */
public final class MEStorage {
    private final Map<AEItemKey, Long> amounts = new HashMap<>();

    public synchronized long insert(AEItemKey what, long amount, IActionSource source, Actionable mode) {
        if (what == null || amount <= 0) return 0;
        if (mode == Actionable.MODULATE) amounts.merge(what, amount, Long::sum);
        return amount;
    }

    public synchronized long extract(AEItemKey what, long amount, IActionSource source, Actionable mode) {
        long stored = getAmount(what);
        long taken = Math.min(stored, Math.max(amount, 0));
        if (taken > 0 && mode == Actionable.MODULATE) {
            if (taken == stored) amounts.remove(what);
            else amounts.put(what, stored - taken);
        }
        return taken;
    }

    public synchronized long getAmount(AEItemKey what) { return amounts.getOrDefault(what, 0L); }
}
