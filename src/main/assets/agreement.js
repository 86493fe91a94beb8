// Fills in the names and QQ that the app hands over through window.DuanZiObject.
function fill(cls, value) {
    var list = document.getElementsByClassName(cls);
    for (var i = 0; i < list.length; i++) { list[i].textContent = value || ""; }
}
var bridge = window.DuanZiObject;
if (bridge) {
    fill("app", bridge.getAppName());
    fill("company", bridge.getCompanyName());
    fill("qq", bridge.getKeFuQQ ? bridge.getKeFuQQ() : "");
}
