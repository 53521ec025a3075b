/*
 * Carries one SelectedSupplier set at construction; with no setter, getSupplier always returns
 * that same reference.
 */
package app.jsbridge.result;

import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

public class SupplierHolder {

    private SelectedSupplier supplier;

    public SupplierHolder(SelectedSupplier supplier) {
        this.supplier = supplier;
    }

    public SelectedSupplier getSupplier() {
        return supplier;
    }
}
