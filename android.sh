# Run by Maven with coursier's class path: AndroidX classes, their R classes, the Compose plugin, packed resources.
set -e
rm -rf target/r && mkdir -p target
n=0
for f in $(java -cp "$1" coursier.cli.Coursier fetch -q --reconciliation '*:*:relaxed' --bom androidx.compose:compose-bom:2024.12.01 androidx.activity:activity-compose:1.9.3 androidx.compose.material3:material3: androidx.test:monitor:1.8.0 org.jetbrains.kotlin:kotlin-compose-compiler-plugin-embeddable:2.2.21 -A aar,jar); do
  case $f in
  *kotlin-stdlib*) ;;
  *compose-compiler-plugin*) cp $f target/compose.jar ;;
  *.jar) unzip -qo $f -d target/classes ;;
  *.aar)
    rm -rf target/aar && unzip -qo $f -d target/aar
    [ -f target/aar/classes.jar ] || continue
    unzip -qo target/aar/classes.jar -d target/classes
    [ -s target/aar/R.txt ] || continue
    n=$((n + 1)) && mkdir -p target/r/$n
    awk -v p=$(grep -o 'package="[^"]*' target/aar/AndroidManifest.xml | cut -c10-) -v c=$((2113929216 + n * 4096)) '
      BEGIN { print "package " p "; public final class R {" }
      $2 != t { if (t) print "}"; t = $2; print "public static final class " t " {" }
      { print "public static " $1 " " $3 " = " ($1 == "int[]" ? substr($0, index($0, "{")) : $2 == "styleable" ? $4 : c++) ";" }
      END { print "}}" }' target/aar/R.txt > target/r/$n/R.java ;;
  esac
done
javac -d target/classes $(find target/r -name R.java)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_
