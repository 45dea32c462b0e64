#!/usr/bin/env bash
# Makes the R classes of every R package the code uses and the resource APK Robolectric reads, with Debian's aapt:
# the app's res first, then the res folder of each AAR. Also writes Robolectric's test_config.properties.
set -euo pipefail
main="$1"; aars="$2"; t="$3"
packages=synonex.app:gs.template.list:gs.template.common:gs.template.util:gs.template.edit:gs.template.share:gs.template.webview
packages=$packages:gs.video.proxy:gs.video.playbilling:mt.ads.admob:mt.ads.base:com.elbelix.template:tv.athena.util
packages=$packages:android.support.v7.appcompat:android.support.design:android.support.compat:android.support.v7.recyclerview
packages=$packages:android.support.constraint:android.support.coordinatorlayout:android.support.transition
packages=$packages:android.support.mediacompat:android.support.v7.cardview:android.support.fragment:android.support.coreui
packages=$packages:android.support.coreutils:android.support.graphics.drawable:android.support.asynclayoutinflater
packages=$packages:com.bumptech.glide:com.airbnb.lottie:com.android.databinding.library:com.alibaba.android.arouter
res=(-S "$main/res"); assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
for d in "$aars"/*/res; do res+=(-S "$d"); done
mkdir -p "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=gs.sur.synonex
PROPS
