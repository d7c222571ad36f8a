#!/bin/sh
# Starts the back end in Equinox with the OSGi console on standard input.
# Builds the plug-in first when target/ has no build. Work folders live under $ESA_WORK
# (default ./work): configuration/, workspace/ (-data) and ecc/ (the service-provider store).
# Extra JVM settings (-Dname=value) come from $ESA_JAVA_OPTS and override the defaults below.
set -e
cd "$(dirname "$0")"
if [ ! -f target/com.ibm.esa.transmit.jar ] || [ ! -f target/runtime/org.eclipse.osgi.jar ]; then
    mvn -B -q -DskipTests package
fi
WORK=${ESA_WORK:-$PWD/work}
mkdir -p "$WORK/configuration" "$WORK/workspace" "$WORK/ecc"
# Paths are relative to target/runtime, the folder of org.eclipse.osgi.jar.
cat > "$WORK/configuration/config.ini" <<INI
osgi.bundles=reference:file:org.apache.felix.scr.jar@1:start,\
reference:file:org.osgi.service.component.jar,\
reference:file:org.osgi.util.promise.jar,\
reference:file:org.osgi.util.function.jar,\
reference:file:org.eclipse.equinox.common.jar@2:start,\
reference:file:org.apache.felix.configadmin.jar@2:start,\
reference:file:org.eclipse.core.jobs.jar,\
reference:file:org.eclipse.equinox.registry.jar,\
reference:file:org.eclipse.equinox.preferences.jar,\
reference:file:org.osgi.service.prefs.jar,\
reference:file:org.eclipse.core.contenttype.jar,\
reference:file:org.eclipse.equinox.app.jar,\
reference:file:org.eclipse.core.runtime.jar@start,\
reference:file:h2.jar,\
reference:file:../com.ibm.esa.transmit.jar@start,\
reference:file:org.apache.felix.gogo.runtime.jar@5:start,\
reference:file:org.apache.felix.gogo.shell.jar@5:start,\
reference:file:org.apache.felix.gogo.command.jar@5:start,\
reference:file:org.eclipse.equinox.console.jar@5:start
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
eclipse.ignoreApp=true
osgi.noShutdown=true
INI
# shellcheck disable=SC2086
exec java -Decc.root="$WORK/ecc" \
    -Dsysctxt.manufacturer=IBM -Dsysctxt.machine.type=7915 -Dsysctxt.model=AC1 \
    -Dsysctxt.serial=06ABCDE -Dsysctxt.system.name=esa-host \
    $ESA_JAVA_OPTS \
    -jar target/runtime/org.eclipse.osgi.jar \
    -configuration "$WORK/configuration" -data "$WORK/workspace" -console -consoleLog -clean
