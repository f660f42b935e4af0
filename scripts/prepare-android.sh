#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, makes R and the resource APK with Debian's aapt, writes
# Robolectric's test_config.properties, and makes the stand-in server's key and trust stores.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res_args=() packages=()
for aar in "$T"/aars/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    # androidx.test comes with Robolectric and belongs to the tests only.
    case "$(basename "$aar")" in androidx.test*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$T/generated-sources/aapt" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=my.com.weltenia
EOF

# The stand-in server's certificate names every host that the app calls.
if [ ! -f "$T/crm-trust.p12" ]; then
    rm -f "$T/crm-stub.p12" "$T/crm-stub.cer"
    keytool -genkeypair -alias crmstub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=crm-api.example \
        -ext SAN=dns:crm-api.example,dns:api.merchant-portal.example,dns:www.shop-portal.example,dns:api.vendor.example,dns:crm-service.example \
        -keystore "$T/crm-stub.p12" -storetype PKCS12 -storepass changeit -noprompt
    keytool -exportcert -alias crmstub -keystore "$T/crm-stub.p12" -storepass changeit -file "$T/crm-stub.cer"
    keytool -importcert -alias crmstub -file "$T/crm-stub.cer" -keystore "$T/crm-trust.p12" \
        -storetype PKCS12 -storepass changeit -noprompt
fi
