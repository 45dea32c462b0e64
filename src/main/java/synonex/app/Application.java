package synonex.app;

import gs.template.common.ApplicationInternal;
import gs.template.common.MainActivity;
import gs.template.common.TabRegister;
import gs.template.list.home.HomeMaterialNewFragment;

import kotlin.Metadata;

import mt.service.ad.IADService;
import mt.service.billing.IBillingConfigService;
import mt.service.billing.IBillingProxyService;
import mt.service.billing.bean.BillingConfigKt;

import tv.athena.core.axis.Axis;

@Metadata(mv = {1, 1, 15}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0004\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0017\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0002\u00a2\u0006\u0002\u0010\u0007J\b\u0010\b\u001a\u00020\u0004H\u0016J\b\u0010\t\u001a\u00020\u0004H\u0002\u00a8\u0006\n", d2 = {"Lgs/sur/synonex/Application;", "Lgs/template/common/ApplicationInternal;", "()V", "addAppADConfigs", "", "forcedPlatform", "", "(Ljava/lang/Integer;)V", "onCreate", "registerMainFragment", "app_abi32Release"})
public final class Application extends ApplicationInternal {
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize ad and billing services, then register the main tab
        runOnMainProcess(new Runnable() {
            @Override
            public final void run() {
                IADService adService = Axis.Companion.getService(IADService.class);
                if (adService != null) {
                    adService.initializeAds(Application.this);
                }
                IBillingConfigService billingConfigService = Axis.Companion.getService(IBillingConfigService.class);
                if (billingConfigService != null) {
                    billingConfigService.setBillingConfig(BillingConfigKt.getBiugoliteBillingConfig());
                }
                IBillingProxyService billingProxyService = Axis.Companion.getService(IBillingProxyService.class);
                if (billingProxyService != null) {
                    billingProxyService.init(Application.this);
                }
                registerMainFragment();
            }
        });
    }
    
    private final void registerMainFragment() {
        TabRegister.TabRegisterBuilder builder = new TabRegister.TabRegisterBuilder()
                .registerTab(new TabRegister.TabRegisterTab(HomeMaterialNewFragment.class, R.string.material, R.drawable.main_tab_pic_icon_nor, false));
        MainActivity.Companion.setTabRegister(builder.build());
    }
}
