// Channel API replacement (stubs/): not the channel vendor's library; the game's order, kept as the SDK's Order and Role.
package prj.chameleon.entity;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;

/**
 * Writes each pay setting straight into one SDK Order or Role, both created with this object and
 * returned as the same instances by the getters.
 */
public class PayParam {
    private final Order order = new Order();
    private final Role role = new Role();

    public Order getOrder() {
        return order;
    }

    public Role getRole() {
        return role;
    }

    /** In fen. */
    public void setRealPayMoney(int money) {
        order.setMoney(money);
    }

    public void setOrderId(String orderId) {
        order.setOrderId(orderId);
    }

    public void setProductID(String productId) {
        order.setProductId(productId);
    }

    public void setProductName(String productName) {
        order.setProductName(productName);
    }

    public void setProductCount(int productCount) {
        order.setProductCount(productCount);
    }

    public void setPayInfo(String payInfo) {
        order.setPayInfo(payInfo);
    }

    public void setNotifyUrl(String notifyUrl) {
        order.setNotifyUrl(notifyUrl);
    }

    public void setRoleId(String roleId) {
        role.setRoleId(roleId);
    }

    public void setRoleName(String roleName) {
        role.setRoleName(roleName);
    }

    public void setServerId(String serverId) {
        role.setServerId(serverId);
    }
}
