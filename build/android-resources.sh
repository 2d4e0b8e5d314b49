#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied to target/aars, puts their classes on the class paths
# and compiles the resources with aapt into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
target=$1
cd "$target/aars"
for aar in *.aar; do
  name=${aar%.aar}
  rm -rf "$name" && mkdir "$name" && unzip -qo "$aar" -d "$name"
  dest=$target/classes
  [ "$name" = monitor ] && dest=$target/test-classes
  mkdir -p "$dest" && [ -f "$name/classes.jar" ] && unzip -qo "$name/classes.jar" -d "$dest"
done
# lifecycle-runtime, lifecycle-viewmodel and savedstate hold syntax that aapt v1 rejects: their ids
# are declared in the app's own values instead.
res=()
for name in *; do
  [ -d "$name/res" ] && [ -n "$(ls -A "$name/res")" ] || continue
  case "$name" in lifecycle-runtime|lifecycle-viewmodel|savedstate) continue ;; esac
  res+=(-S "$target/aars/$name/res")
done
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
cd "$target/.."
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.cardview:androidx.recyclerview:androidx.coordinatorlayout:androidx.transition:androidx.viewpager2:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate \
  -J "$gen" -F "$target/resources.ap_"
# The committed R classes of the app and of androidx.fragment are compiled instead of these.
rm -f "$gen/com/velrario/walkiepoc/R.java" "$gen/androidx/fragment/R.java"
