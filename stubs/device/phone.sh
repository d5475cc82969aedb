#!/usr/bin/env bash
# The start command: builds if needed, starts the stand-in server, then runs the app on the
# phone stand-in (Robolectric) and reads its commands from standard input (see README).
#   SERVER_PORT   server port (default: a free one)
#   LOCATION      the phone's position, "lat,lng,province,city,district,address,describe,cityCode"
#                 or "off" (default: a fix in Zhengzhou)
#   ZJ_REALNAME=1 the company asks its drivers for real-name and vehicle authorisation
#   LIC_ORDER_CONTROL=1 the company's licence control: an order asks first for the overdue certificates
#                 (setting start.licOrderControl)
#   UPLOAD_VIDEO=1 the transport photos screen takes videos too (setting app.uploadVideo)
#   NEW_LIC_UI=1  the new certificate completion form, RegistCarCardActivity2 (setting app.newLicUi)
set -euo pipefail
cd "$(dirname "$0")/../.."
PORT=${SERVER_PORT:-$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')}
if [ ! -f target/test.cp ] || [ -n "$(find src stubs pom.xml -newer target/test.cp -print -quit)" ]; then
  echo "building (log: target/phone-build.log) ..." >&2
  mkdir -p target
  mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp \
    > target/phone-build.log 2>&1 </dev/null || { tail -30 target/phone-build.log >&2; exit 1; }
fi
CP="target/test-classes:target/classes:$(cat target/test.cp)"
java -cp "$CP" -Dserver.port="$PORT" ${ZJ_REALNAME:+-Dstart.zjRealNameTag=true} ${LIC_ORDER_CONTROL:+-Dstart.licOrderControl=true} com.meldarix.wlhy.server.StubServer > target/stub-server.log 2>&1 </dev/null &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 100); do (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.1; done
kill -0 $SERVER 2>/dev/null || { cat target/stub-server.log >&2; exit 1; }
java -cp "$CP" -Dserver.port="$PORT" -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED ${PHONE_ECHO:+-Dphone.echo=1} \
  ${UPLOAD_VIDEO:+-Dapp.uploadVideo=true} ${NEW_LIC_UI:+-Dapp.newLicUi=true} \
  -Ddevice.location="${LOCATION:-34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268}" \
  org.junit.runner.JUnitCore com.meldarix.wlhy.device.PhoneSession 2> target/phone.err | sed -u 's/^\.phone ready/phone ready/' | grep --line-buffered -v "^JUnit version\|^Time: \|^OK (1 test)\|^\.$\|^$" || true
