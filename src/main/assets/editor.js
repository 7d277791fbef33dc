var RE = {};

RE.editor = document.getElementById('editor');

RE.setPlaceholder = function(_text) {
    RE.editor.setAttribute('placeholder', _text);
};

RE.getHTML = function(_withQuote) {
    var html = RE.editor.innerHTML;
    return _withQuote ? '<br><blockquote>' + html + '</blockquote>' : html;
};

RE.enable = function() {
    RE.editor.contentEditable = 'true';
};

RE.disable = function() {
    RE.editor.contentEditable = 'false';
};

RE.addReplyBody = function(_base64, _quoteNeed) {
    var bytes = Uint8Array.from(atob(_base64), function(c) { return c.charCodeAt(0); });
    var html = new TextDecoder('utf-8').decode(bytes);
    RE.editor.innerHTML = _quoteNeed ? '<br><blockquote>' + html + '</blockquote>' : html;
};

RE.styleRecognize = function() {
    var state = (document.queryCommandState('bold') ? 1 : 0)
        | (document.queryCommandState('italic') ? 2 : 0)
        | (document.queryCommandState('underline') ? 4 : 0);
    window.eJSCallback.OnStyleRecognize(state);
};

RE.exec = function(_command) {
    RE.editor.focus();
    document.execCommand(_command, false, null);
    RE.styleRecognize();
};

RE.setBold = function() { RE.exec('bold'); };
RE.setItalic = function() { RE.exec('italic'); };
RE.setUnderline = function() { RE.exec('underline'); };
RE.setNumbers = function() { RE.exec('insertOrderedList'); };
RE.setBullets = function() { RE.exec('insertUnorderedList'); };
RE.setOutdent = function() { RE.exec('outdent'); };
RE.setIndent = function() { RE.exec('indent'); };
RE.setUnformatted = function() { RE.exec('removeFormat'); };

document.addEventListener('selectionchange', RE.styleRecognize);
