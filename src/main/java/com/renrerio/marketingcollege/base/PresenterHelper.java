/*
 * Creates a presenter by reflection from a generic type argument and binds it to the given view
 * before returning it.
 */
package com.renrerio.marketingcollege.base;

import java.lang.reflect.ParameterizedType;

public class PresenterHelper {
    public static <T extends IView, P extends IPresenter> P create(Object obj, int index, T view) {
        try {
            // 获取泛型参数中 Presenter 的 Class
            Class<P> entityClass = (Class<P>) ((ParameterizedType) (obj.getClass().getGenericSuperclass()))
                    .getActualTypeArguments()[index];

            // 反射实例化 Presenter 对象
            P newInstance = entityClass.newInstance();

            newInstance.attachView(view);

            return newInstance;

        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
