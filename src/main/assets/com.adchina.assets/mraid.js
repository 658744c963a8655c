/* The MRAID 2.0 bridge of the ixmebex SDK: the page's mraid, adchina and sdkDeviceInfo objects.
   Calls to the device go through window.AdchinaBridge.nativeCall(command, argument, info); the SDK
   answers by calling the setters and fire* functions below. */
(function () {
  if (window.mraid) return;
  function call(command, arg, info) {
    if (window.AdchinaBridge) {
      window.AdchinaBridge.nativeCall(command, arg == null ? '' : String(arg), info == null ? null : String(info));
    }
  }
  function Events() { this.listeners = {}; }
  Events.prototype.add = function (e, l) { (this.listeners[e] = this.listeners[e] || []).push(l); };
  Events.prototype.remove = function (e, l) {
    var list = this.listeners[e] || [];
    for (var i = list.length - 1; i >= 0; i--) if (!l || list[i] === l) list.splice(i, 1);
  };
  Events.prototype.fire = function (e, args) {
    var list = (this.listeners[e] || []).slice();
    for (var i = 0; i < list.length; i++) list[i].apply(null, args);
  };
  var events = new Events();
  var state = 'loading', viewable = false, placement = 'inline', supported = {};
  var screenSize = { width: 0, height: 0 }, maxSize = { width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 }, defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = { width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true };

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (e, l) { events.add(e, l); },
    removeEventListener: function (e, l) { events.remove(e, l); },
    getState: function () { return state; },
    getPlacementType: function () { return placement; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return screenSize; },
    getMaxSize: function () { return maxSize; },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getExpandProperties: function () { return expandProperties; },
    setExpandProperties: function (p) { expandProperties = p; call('useCustomClose', !!p.useCustomClose); },
    useCustomClose: function (b) { expandProperties.useCustomClose = b; call('useCustomClose', !!b); },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (p) {
      orientationProperties = p;
      call('setOrientationProperties', p.allowOrientationChange + ',' + p.forceOrientation);
    },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (p) { resizeProperties = p; },
    open: function (url) { call('open', url); },
    close: function () { call('close'); },
    expand: function (url) { call('expand', url || ''); },
    resize: function () {
      var p = resizeProperties;
      call('resize', [p.width, p.height, p.offsetX || 0, p.offsetY || 0].join(','));
    },
    playVideo: function (url) { call('playVideo', url); },
    storePicture: function (url) { call('storePicture', url); },
    createCalendarEvent: function (p) { call('createCalendarEvent', JSON.stringify(p)); },

    setPlacementType: function (t) { placement = t; },
    setSupports: function (feature, value) { supported[feature] = value; },
    setScreenSize: function (w, h) { screenSize = { width: w, height: h }; },
    setMaxSize: function (w, h) { maxSize = { width: w, height: h }; },
    setCurrentPosition: function (x, y, w, h) {
      currentPosition = { x: x, y: y, width: w, height: h };
      events.fire('sizeChange', [w, h]);
    },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = { x: x, y: y, width: w, height: h }; },
    fireStateChangeEvent: function (s) { state = s; events.fire('stateChange', [s]); },
    fireReadyEvent: function () { events.fire('ready', []); },
    fireViewableChangeEvent: function (v) { viewable = v; events.fire('viewableChange', [v]); },
    fireErrorEvent: function (message, action) { events.fire('error', [message, action]); }
  };

  window.adchina = {
    supports: [],
    setSupports: function (list) { window.adchina.supports = list; },
    openInfo: function (info) { call('openInfo', info); },
    adClick: function (url) { call('adClick', url); },
    tel: function (url, info) { call('tel', url, info); },
    sms: function (url, info) { call('sms', url, info); },
    mail: function (url, info) { call('mail', url, info); },
    calendar: function (description, info) { call('calendar', description, info); },
    openSystemBrowser: function (url) { call('openSystemBrowser', url); },
    bookmark: function (url) { call('bookmark', url); },
    vibrate: function (pattern) { call('vibrate', pattern); },
    closeWeb: function () { call('closeWeb'); }
  };

  var deviceEvents = new Events();
  window.sdkDeviceInfo = {
    addEventListener: function (e, l) { deviceEvents.add(e, l); },
    removeEventListener: function (e, l) { deviceEvents.remove(e, l); },
    fireEvent: function (e, detail) { deviceEvents.fire(e, [detail]); }
  };
})();
