// 各页面共用：请求经 signet.transmit 交给 SDK，应答的错误显示在 #msg
function send(req) { signet.transmit(req.operType, JSON.stringify(req), 'onAnswer'); }
function sendFields(operType, ids) {
  var req = { operType: operType };
  ids.forEach(function (k) { req[k] = document.getElementById(k).value; });
  send(req);
}
function onAnswer(answer) {
  var res = JSON.parse(answer);
  document.getElementById('msg').textContent = res.errCode === '0' ? '' : res.errMsg;
}
