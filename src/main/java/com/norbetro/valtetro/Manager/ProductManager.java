/*
 * Keeps product descriptions keyed by device product id in an in-memory map backed by its own
 * preferences file, and fetches them from the server when both are empty. getProductForCacheOrNet
 * returns the map if memory or the file supplies any entries. Otherwise it requests the list
 * through NetDeviceManager, and saveCacheProduct writes each product to memory and to the file as
 * JSON before passing the whole map to the callback. Entries are only added or overwritten, never
 * removed, so once the map is non-empty the file is not read again.
 */
package com.norbetro.valtetro.Manager;

import android.content.Context;

import com.google.gson.Gson;
import com.valtetro.ydservice.entity.CacheProduct;
import com.valtetro.ydservice.entity.ProductInfoEntity;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.norbetro.valtetro.utils.SPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理产品类，以及写入沙盒，读取沙盒等
 */
public class ProductManager {


    private Context mContext;
    private static final String CACHE_PRODUCT_NAME = "lockin_cache_product.xml";
    private static ProductManager mInstance;
    private HashMap<String, CacheProduct> products;

    private ProductManager(Context context){
        // Keeps the application context, so the singleton does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
        products = new HashMap<>();
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance.
     */
    public static ProductManager getInstance(Context context){
        if(mInstance == null){
            synchronized (ProductManager.class){
                if(mInstance == null){
                    mInstance = new ProductManager(context);
                }
            }
        }
        return mInstance;
    }


    public void saveCacheProduct(List<ProductInfoEntity.ProductInfo> list,IProductCallback productCallback){
        if(list == null){
            return;
        }
        Gson gson = new Gson();
        for(int i=0;i<list.size();i++){
            ProductInfoEntity.ProductInfo productInfo = list.get(i);
            CacheProduct product = new CacheProduct();
            product.setProductName(productInfo.getProductName());
            product.setLargeIcon(productInfo.getLargeIcon());
            product.setModel(productInfo.getModel());
            // A repeated product id overwrites the earlier entry, and ids absent from the new list
            // keep their old entries.
            products.put(productInfo.getDeviceProductId(), product);
            SPUtil.getInstance(mContext).put(productInfo.getDeviceProductId(), gson.toJson(product), CACHE_PRODUCT_NAME);
        }
        if(productCallback != null){
            // The callback receives the whole map, including entries from earlier loads, not just
            // this list.
            productCallback.onProductCallback(products);
        }
    }

    public HashMap<String, CacheProduct> getCacheProduct(){
        // Memory comes first; the file is read only while the map is empty.
        if(products.size() != 0){
            return products;
        }else{
            Map<String, ?> entries = SPUtil.getInstance(mContext).getAll(CACHE_PRODUCT_NAME);
            if (null == entries) return products;
            for (String key : entries.keySet()) {
                // Every value in this file must be a JSON string produced by saveCacheProduct.
                String value = (String) entries.get(key);
                Gson gson = new Gson();
                CacheProduct product = gson.fromJson(value, CacheProduct.class);
                products.put(key, product);
            }

            return products;
        }
    }

    public void updateProduct(){
        // Refreshes memory and the file with no callback; a failed request changes nothing.
        requestProduct(null);
    }

    private void requestProduct(IProductCallback productCallback){

        NetDeviceManager.getInstance().getProductList(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean callbackSign, Object result) {
                // On failure nothing happens, so a callback passed from getProductForCacheOrNet is
                // never invoked.
                if(callbackSign){
                    ProductInfoEntity productListInfoHttpWrapper = (ProductInfoEntity) result;
                    List<ProductInfoEntity.ProductInfo> list = productListInfoHttpWrapper.getProductInfoList();
                    saveCacheProduct(list,productCallback);
                }
            }
        });
    }

    public void getProductForCacheOrNet(IProductCallback productCallback){
        HashMap<String, CacheProduct> data = getCacheProduct();
        if(data.size() != 0){
            // Cached data is delivered at once on the calling thread; otherwise delivery waits for
            // a successful network response.
            productCallback.onProductCallback(data);
        }else{
            requestProduct(productCallback);
        }
    }

    public interface IProductCallback{
        void onProductCallback(HashMap<String, CacheProduct> data);
    }
}
