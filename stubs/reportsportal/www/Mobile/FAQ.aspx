<html>
<head><title>FAQ</title></head>
<body>
<h1>Domande frequenti</h1>
<p><b>Come segnalo un problema?</b> Tocca Segnala, scegli la categoria, il luogo e descrivi il problema.</p>
<p><b>Come seguo le mie segnalazioni?</b> Tocca Segnalazioni: ogni segnalazione mostra il suo stato.</p>
</body>
</html>
